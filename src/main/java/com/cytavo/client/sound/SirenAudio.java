/*
 * Wraps one tickable sound instance for a siren's cassette track. start creates a new Track when
 * none is alive and plays it; stop clears the flag and halts the instance. On every tick the Track
 * recomputes its volume from the local player's distance, and it ends itself once the handle stops
 * or the siren is removed.
 */
package com.cytavo.client.sound;

import com.hbm.blockentity.machine.SirenBlockEntity;
import com.hbm.items.machine.CassetteItem;
import com.hbm.sound.ModSounds;
import com.hbm.sound.SoundHandle;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * A siren track played from the siren itself. The track's volume is its range in blocks: the
 * sound is full at the siren and fades linearly to nothing at that distance, instead of the
 * engine's fixed falloff. Looping tracks repeat until stopped; the others play once. The sound
 * ends with its siren.
 */
public final class SirenAudio implements SoundHandle {
	private final SirenBlockEntity owner;
	private final CassetteItem.TrackType track;
	private Track sound;
	private boolean playing;

	public SirenAudio(SirenBlockEntity owner, CassetteItem.TrackType track) {
		this.owner = owner;
		this.track = track;
	}

	@Override
	public void start() {
		// A track with no sound registered stays silent.
		if (ModSounds.SIREN_TRACK[track.ordinal()] == null) return;
		playing = true;
		if (sound == null || sound.isStopped()) sound = new Track();
		if (!Minecraft.getInstance().getSoundManager().isActive(sound)) Minecraft.getInstance().getSoundManager().play(sound);
	}

	@Override
	public void stop() {
		// Unlike start, stop needs no registered sound and may run any number of times.
		playing = false;
		if (sound != null) {
			Minecraft.getInstance().getSoundManager().stop(sound);
			sound = null;
		}
	}

	@Override
	public boolean isPlaying() {
		return playing && sound != null && !sound.isStopped() && Minecraft.getInstance().getSoundManager().isActive(sound);
	}

	private final class Track extends AbstractTickableSoundInstance {
		Track() {
			// The position stays fixed at the centre of the siren block; only the volume changes
			// afterwards.
			super(ModSounds.SIREN_TRACK[track.ordinal()].get(), SoundSource.BLOCKS, RandomSource.create());
			x = owner.getBlockPos().getX() + 0.5;
			y = owner.getBlockPos().getY() + 0.5;
			z = owner.getBlockPos().getZ() + 0.5;
			looping = track.getType() == CassetteItem.SoundType.LOOP;
			// The fade below replaces the engine's distance falloff.
			attenuation = SoundInstance.Attenuation.NONE;
			volume = fade();
		}

		/** 1 at the siren, 0 at the track's range and beyond. */
		private float fade() {
			LocalPlayer player = Minecraft.getInstance().player;
			if (player == null) return 1F;
			double distance = Math.sqrt(player.distanceToSqr(x, y, z));
			// For a range of 64 and a player 16 blocks away, this gives 1 - 16/64 = 0.75; at 64
			// blocks or more it gives 0. A range below 1 is raised to 1, so such a track is silent
			// beyond one block.
			return (float) Math.max(0D, 1D - distance / Math.max(1, track.getVolume()));
		}

		@Override
		public void tick() {
			if (!playing || owner.isRemoved()) {
				// This stop is the instance's own inherited method and ends only this Track.
				stop();
				return;
			}
			volume = fade();
		}
	}
}
