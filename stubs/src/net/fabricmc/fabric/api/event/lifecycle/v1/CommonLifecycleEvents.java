// Stand-in for Fabric API: net.fabricmc.fabric.api.event.lifecycle.v1.CommonLifecycleEvents, written from the addon's callers.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.core.RegistryAccess;

public final class CommonLifecycleEvents {
    /** Fired when tags are (re)loaded; client tells whether the client received them. */
    public static final Event<TagsLoaded> TAGS_LOADED = new Event<>(listeners -> (registries, client) -> {
        for (TagsLoaded listener : listeners) {
            listener.onTagsLoaded(registries, client);
        }
    });

    private CommonLifecycleEvents() {
    }

    @FunctionalInterface
    public interface TagsLoaded {
        void onTagsLoaded(RegistryAccess registries, boolean client);
    }
}
