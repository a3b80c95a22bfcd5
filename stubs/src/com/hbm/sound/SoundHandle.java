// Stand-in for the host mod (com.hbm): com.hbm.sound.SoundHandle, written from the addon's callers.
package com.hbm.sound;

import net.minecraft.core.BlockPos;

/** A sound a machine plays and stops (client side). */
public interface SoundHandle {
    void start();

    void stop();

    /** Starts the sound at a position (handles that follow their owner ignore it). */
    default void start(BlockPos pos) {
        start();
    }

    default boolean isPlaying() {
        return true;
    }

    default boolean isStopped() {
        return !isPlaying();
    }
}
