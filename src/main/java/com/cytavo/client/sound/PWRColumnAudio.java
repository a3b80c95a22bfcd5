/*
 * Drives one looping tickable sound for a column that hangs below a block entity, plus optional
 * one-shot cues played at that block. start and stop toggle the playing flag. start creates a new
 * Loop when none is alive and plays the start cue only on the switch from stopped to playing. stop
 * halts the instance and plays the stop cue. On every tick the Loop moves to the column's current
 * middle by reading the height supplier, and it ends itself once the handle stops or the owner is
 * removed.
 */
package com.cytavo.client.sound;

import com.hbm.sound.SoundHandle;

import java.util.function.IntSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jspecify.annotations.Nullable;

/**
 * A loop of a PWR column, with an optional start cue when it begins and stop cue when it halts.
 * The loop sits at the middle of the column below the top piece, follows it while the column grows
 * or shrinks, and ends itself once the column is gone.
 */
abstract class PWRColumnAudio implements SoundHandle {
	private static final float VOLUME = 1F;

	private final BlockEntity owner;
	private final IntSupplier height;
	private final SoundEvent loop;
	private final float pitch;
	private final @Nullable SoundEvent startCue;
	private final @Nullable SoundEvent stopCue;
	private Loop sound;
	private boolean playing;

	PWRColumnAudio(BlockEntity owner, IntSupplier height, SoundEvent loop, float pitch, @Nullable SoundEvent startCue, @Nullable SoundEvent stopCue) {
		this.owner = owner;
		this.height = height;
		this.loop = loop;
		this.pitch = pitch;
		this.startCue = startCue;
		this.stopCue = stopCue;
	}

	@Override
	public void start() {
		// The flag is read before it is set, so calling start while already playing never repeats
		// the start cue.
		boolean wasPlaying = playing;
		playing = true;
		// A finished instance is replaced by a fresh one rather than replayed.
		if (sound == null || sound.isStopped()) sound = new Loop();
		// An instance that is still active is not queued a second time.
		if (!Minecraft.getInstance().getSoundManager().isActive(sound)) Minecraft.getInstance().getSoundManager().play(sound);
		if (!wasPlaying && startCue != null) cue(startCue);
	}

	@Override
	public void stop() {
		// A second stop does nothing, so the stop cue sounds at most once per run.
		if (!playing) return;
		playing = false;
		if (sound != null) {
			Minecraft.getInstance().getSoundManager().stop(sound);
			sound = null;
		}
		// No stop cue for a column that is gone.
		if (stopCue != null && !owner.isRemoved()) cue(stopCue);
	}

	@Override
	public boolean isPlaying() {
		return playing && sound != null && !sound.isStopped() && Minecraft.getInstance().getSoundManager().isActive(sound);
	}

	private void cue(SoundEvent event) {
		if (owner.getLevel() != null)
			owner.getLevel().playLocalSound(owner.getBlockPos(), event, SoundSource.BLOCKS, VOLUME, pitch, false);
	}

	private final class Loop extends AbstractTickableSoundInstance {
		Loop() {
			super(loop, SoundSource.BLOCKS, RandomSource.create());
			looping = true;
			attenuation = SoundInstance.Attenuation.LINEAR;
			volume = VOLUME;
			pitch = PWRColumnAudio.this.pitch;
			follow();
		}

		/** The column hangs down from the top piece, height blocks long. */
		private void follow() {
			x = owner.getBlockPos().getX() + 0.5;
			// For a top piece at y 64 and height 4, y is 64 + 1 - 2 = 63, the middle of blocks 61
			// to 64; height 3 gives 63.5.
			y = owner.getBlockPos().getY() + 1 - height.getAsInt() / 2D;
			z = owner.getBlockPos().getZ() + 0.5;
		}

		@Override
		public void tick() {
			// This stop is the sound instance's own inherited method, so it ends only this
			// instance and plays no cue; the next start makes a fresh one.
			if (!playing || owner.isRemoved()) {
				stop();
				return;
			}
			follow();
		}
	}
}
