/*
 * Turns fan packets into looping sounds, one per sound id, kept in a map that belongs to the
 * current client level and is shared by receive and the sounds' own ticks. A zero volume cancels
 * and removes the entry. Otherwise the packet's entity is looked up, a sound tied to another
 * entity or already stopped is replaced, and volume, pitch, position and a game-time stamp are
 * refreshed before playing. Each Fan follows its entity every tick and stops itself, dropping its
 * own map entry, once the entity is removed or more than 40 game ticks pass without a refresh.
 */
package com.cytavo.client.sound;

import com.cytavo.client.CursedClientLevel;
import com.cytavo.packet.AMRifleFanPayload;
import com.cytavo.sound.CursedSounds;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;

/**
 * Plays the looping fan sounds announced by {@link AMRifleFanPayload}: one sound per sound id,
 * each following its entity. A volume of zero removes the sound.
 */
public final class AMRifleAudio {

    private AMRifleAudio() {
    }

    public static void receive(AMRifleFanPayload message) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (level == null) return;
        Long2ObjectOpenHashMap<Fan> streams = CursedClientLevel.of(level).cytavo$amRifleFans().fans;

        // The zero check compares exactly and does not need the entity, so a stream can be ended
        // even after its entity has unloaded.
        if (message.volume == 0f) {
            Fan gone = streams.remove(message.soundId);
            if (gone != null) gone.cancel();
            return;
        }
        Entity runner = level.getEntity(message.entityId);
        // A packet for an entity not loaded on this client is dropped, and an existing sound under
        // this id simply runs until its timeout.
        if (runner == null) return;
        Fan fan = streams.get(message.soundId);
        // The entity field is final and a stopped instance can't be replayed, so either case needs
        // a new Fan under the same id.
        if (fan != null && (fan.entity != runner || fan.isStopped())) {
            fan.cancel();
            streams.remove(message.soundId);
            fan = null;
        }
        if (fan == null) {
            fan = new Fan(streams, runner, message.soundId);
            streams.put(message.soundId, fan);
        }
        // Refreshing before play matters: a new Fan's stamp starts at 0, so without it the first
        // tick would see game time above 0 + 40 and stop the sound at once.
        fan.refresh(message);
        // Repeated packets for a playing sound only update its fields, and play is called again
        // only if the manager no longer holds the instance.
        if (!minecraft.getSoundManager().isActive(fan)) minecraft.getSoundManager().play(fan);
    }

    private static final class Fan extends AbstractTickableSoundInstance {
        private final Long2ObjectOpenHashMap<Fan> fans;
        private final Entity entity;
        private final long id;
        /**
         * Game time of the last refresh, against which tick measures the 40-tick timeout.
         */
        private long stamp;

        Fan(Long2ObjectOpenHashMap<Fan> fans, Entity entity, long id) {
            super(CursedSounds.FAN.get(), SoundSource.PLAYERS, RandomSource.create());
            this.fans = fans;
            this.entity = entity;
            this.id = id;
            this.looping = true;
            this.delay = 0;
            position();
        }

        private void position() {
            this.x = entity.getX();
            this.y = entity.getY();
            this.z = entity.getZ();
        }

        void refresh(AMRifleFanPayload m) {
            this.volume = m.volume;
            this.pitch = m.pitch;
            this.stamp = entity.level().getGameTime();
            position();
        }

        void cancel() {
            stop();
        }

        @Override
        public void tick() {
            // stop once the entity is gone or no refresh arrived for 40 ticks
            if (entity.isRemoved() || entity.level().getGameTime() > stamp + 40L) {
                stop();
                // Removes the entry only while it still points at this instance, so a replacement
                // that receive has already put under the same id stays in the map.
                if (fans.get(id) == this) fans.remove(id);
                return;
            }
            position();
        }
    }

    /**
     * Holds the per-level map that receive reaches through the client level accessor.
     */
    public static final class LevelState {
        private final Long2ObjectOpenHashMap<Fan> fans = new Long2ObjectOpenHashMap<>();
    }
}
