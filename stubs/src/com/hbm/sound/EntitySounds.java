// Stand-in for the host mod (com.hbm): com.hbm.sound.EntitySounds, written from the addon's callers.
package com.hbm.sound;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

/** Sounds an entity makes, heard by everyone around (the entity's own player included). */
public final class EntitySounds {
    private EntitySounds() {
    }

    public static void play(Entity entity, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        entity.level().playSound(null, x, y, z, sound, source, volume, pitch);
    }

    public static void play(Entity entity, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        play(entity, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }
}
