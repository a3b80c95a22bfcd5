// Stand-in for the host mod (com.hbm): com.hbm.handler.radio.RadioSystem, written from the addon's callers.
package com.hbm.handler.radio;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** Radio frequencies per level: the last signal sent on each. */
public final class RadioSystem {
    private static final Map<ResourceKey<Level>, Map<String, RadioChannel>> CHANNELS = new HashMap<>();

    private RadioSystem() {
    }

    /** The frequency's channel in the level, or null when nothing was ever sent on it. */
    public static RadioChannel read(Level level, String frequency) {
        Map<String, RadioChannel> channels = CHANNELS.get(level.dimension());
        return channels == null ? null : channels.get(frequency);
    }

    public static void send(Level level, String frequency, String text) {
        put(level, frequency, new RadioSignal.Text(text));
    }

    public static void send(Level level, String frequency, int value) {
        put(level, frequency, new RadioSignal.Int32(value));
    }

    public static void send(Level level, String frequency, long value) {
        put(level, frequency, new RadioSignal.Int64(value));
    }

    public static void send(Level level, String frequency, double value) {
        put(level, frequency, new RadioSignal.Decimal(value));
    }

    private static void put(Level level, String frequency, RadioSignal signal) {
        CHANNELS.computeIfAbsent(level.dimension(), unused -> new HashMap<>())
                .put(frequency, new RadioChannel(signal, level.getGameTime()));
    }
}
