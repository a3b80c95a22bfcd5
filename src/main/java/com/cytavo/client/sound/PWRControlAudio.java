package com.cytavo.client.sound;

import com.hbm.sound.SoundHandle;
import com.cytavo.blockentity.machine.pwr.PWRControlBlockEntity;
import com.cytavo.sound.CursedSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * The drive of a moving PWR control rod column: a start cue, the drive loop while the rod travels
 * and a stop cue when it halts. The loop sits at the middle of the column below the top piece and
 * follows it while the column grows or shrinks, and ends itself once the column is gone.
 */
public final class PWRControlAudio implements SoundHandle {
	private static final float VOLUME = 1F;
	private static final float PITCH = 0.75F;

	private final PWRControlBlockEntity owner;
	private Loop sound;
	private boolean playing;

	public PWRControlAudio(PWRControlBlockEntity owner) {
		this.owner = owner;
	}

	@Override
	public void start() {
		boolean wasPlaying = playing;
		playing = true;
		// A finished instance is replaced by a fresh one rather than replayed.
		if (sound == null || sound.isStopped()) sound = new Loop();
		if (!Minecraft.getInstance().getSoundManager().isActive(sound)) Minecraft.getInstance().getSoundManager().play(sound);
		if (!wasPlaying) cue(CursedSounds.CONTROL_START.get());
	}

	@Override
	public void stop() {
		if (!playing) return;
		playing = false;
		if (sound != null) {
			Minecraft.getInstance().getSoundManager().stop(sound);
			sound = null;
		}
		// No stop cue for a column that is gone.
		if (!owner.isRemoved()) cue(CursedSounds.CONTROL_STOP.get());
	}

	@Override
	public boolean isPlaying() {
		return playing && sound != null && !sound.isStopped() && Minecraft.getInstance().getSoundManager().isActive(sound);
	}

	private void cue(net.minecraft.sounds.SoundEvent event) {
		if (owner.getLevel() != null)
			owner.getLevel().playLocalSound(owner.getBlockPos(), event, SoundSource.BLOCKS, VOLUME, PITCH, false);
	}

	private final class Loop extends AbstractTickableSoundInstance {
		Loop() {
			super(CursedSounds.CONTROL_LOOP.get(), SoundSource.BLOCKS, RandomSource.create());
			looping = true;
			attenuation = SoundInstance.Attenuation.LINEAR;
			volume = VOLUME;
			pitch = PITCH;
			follow();
		}

		/** The column hangs down from the top piece, height blocks long. */
		private void follow() {
			x = owner.getBlockPos().getX() + 0.5;
			y = owner.getBlockPos().getY() + 1 - owner.height() / 2D;
			z = owner.getBlockPos().getZ() + 0.5;
		}

		@Override
		public void tick() {
			if (!playing || owner.isRemoved()) {
				stop();
				return;
			}
			follow();
		}
	}
}
