// Stand-in for Fabric API: net.fabricmc.fabric.api.event.lifecycle.v1.ServerLevelEvents, written from the addon's callers.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public final class ServerLevelEvents {
    /** Fired by the server stand-in when it loads a level. */
    public static final Event<Load> LOAD = new Event<>(listeners -> (server, level) -> {
        for (Load listener : listeners) {
            listener.onLevelLoad(server, level);
        }
    });

    private ServerLevelEvents() {
    }

    @FunctionalInterface
    public interface Load {
        void onLevelLoad(MinecraftServer server, ServerLevel level);
    }
}
