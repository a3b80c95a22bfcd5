// Stand-in for Fabric API: net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents, written from the addon's callers.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerLevel;

public final class ServerTickEvents {
    /** Fired by the server stand-in at the start of each level's tick. */
    public static final Event<StartLevelTick> START_LEVEL_TICK = new Event<>(listeners -> level -> {
        for (StartLevelTick listener : listeners) {
            listener.onStartTick(level);
        }
    });

    private ServerTickEvents() {
    }

    @FunctionalInterface
    public interface StartLevelTick {
        void onStartTick(ServerLevel level);
    }
}
