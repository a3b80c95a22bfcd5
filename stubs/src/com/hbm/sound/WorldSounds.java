// Stand-in for the host mod (com.hbm): com.hbm.sound.WorldSounds, written from the addon's callers.
package com.hbm.sound;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/** Sounds played in the world for everyone in hearing range. */
public final class WorldSounds {
    private WorldSounds() {
    }

    /** A machine's sound at a position (the entity, if any, hears it without the echo). */
    public static void machine(Level level, @Nullable Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        level.playSound(except instanceof net.minecraft.world.entity.player.Player player ? player : null, x, y, z, sound, source, volume, pitch);
    }
}
