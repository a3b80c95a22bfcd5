// Stand-in for Fabric Loader: net.fabricmc.loader.api.FabricLoader, written from the callers.
package net.fabricmc.loader.api;

import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.impl.FabricLoaderImpl;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return FabricLoaderImpl.INSTANCE;
    }

    /** Hands every entrypoint that the mods declare under the key, as the type, to the invoker. */
    <T> void invokeEntrypoints(String key, Class<T> type, Consumer<? super T> invoker);

    boolean isModLoaded(String id);

    EnvType getEnvironmentType();
}
