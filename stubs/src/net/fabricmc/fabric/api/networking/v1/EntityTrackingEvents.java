// Stand-in for Fabric API: net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents, written from the addon's callers.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class EntityTrackingEvents {
    /** Fired when a player starts tracking an entity. */
    public static final Event<StartTracking> START_TRACKING = new Event<>(listeners -> (tracked, player) -> {
        for (StartTracking listener : listeners) {
            listener.onStartTracking(tracked, player);
        }
    });

    private EntityTrackingEvents() {
    }

    @FunctionalInterface
    public interface StartTracking {
        void onStartTracking(Entity tracked, ServerPlayer player);
    }
}
