/*
 * Drives an elevator cabin's radio from the cabin's music value on every tick, keeping the current
 * handle in the cabin's radioLoop field. A track change stops the old handle, a negative value
 * leaves the radio off, 0 and 1 select a track and anything higher throws. removed clears the
 * field and stops the sound. The Radio's loop follows the cabin's position, and stopping track 1
 * while it is audible plays a closing cue.
 */
package com.cytavo.client.sound;

import com.hbm.sound.SoundHandle;
import com.cytavo.entity.logic.ElevatorCabinEntity;
import com.cytavo.sound.CursedSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.util.RandomSource;

public final class ElevatorRadioAudio {

	private ElevatorRadioAudio() {
	}

	public static void tick(ElevatorCabinEntity cabin) {
		int desired = cabin.music();
		// The cast assumes radioLoop holds either null or a Radio created here.
		Radio current = (Radio)cabin.radioLoop;
		if (current != null && current.track != desired) {
			current.stop();
			cabin.radioLoop = null;
			current = null;
		}
		// Since tracks are only 0 or 1, a negative value has already stopped any running radio at
		// the mismatch check above.
		if (desired < 0) return;
		if (desired > 1) throw new IllegalStateException("Unknown elevator radio track " + desired);
		if (current == null) {
			current = new Radio(cabin, desired);
			cabin.radioLoop = current;
		}
		// Called every tick, so start must be repeatable: it builds a new Loop only after the old
		// one stopped and plays only if the manager isn't already running it.
		current.start();
	}

	public static void removed(ElevatorCabinEntity cabin) {
		// The field is cleared before stopping, so the cabin no longer refers to a handle that is
		// being shut down.
		SoundHandle sound = cabin.radioLoop;
		cabin.radioLoop = null;
		if (sound != null) sound.stop();
	}

	private static final class Radio implements SoundHandle {

		private final ElevatorCabinEntity cabin;
		private final int track;
		private Loop sound;
		private boolean requested;

		Radio(ElevatorCabinEntity cabin, int track) {
			this.cabin = cabin;
			this.track = track;
		}

		@Override
		public void start() {
			requested = true;
			if (sound == null || sound.isStopped()) sound = new Loop();
			SoundManager manager = Minecraft.getInstance().getSoundManager();
			if (!manager.isActive(sound)) manager.play(sound);
		}

		@Override
		public void stop() {
			// Read before stopping, because afterwards isPlaying would be false; only track 1 ends
			// with the closing cue.
			boolean playedRadio = requested && isPlaying() && track == 1;
			requested = false;
			if (sound != null) {
				Minecraft.getInstance().getSoundManager().stop(sound);
				sound = null;
			}
			if (playedRadio)
				cabin.level().playLocalSound(cabin.getX(), cabin.getY(), cabin.getZ(), CursedSounds.ELEVATOR_JAM_END.get(), net.minecraft.sounds.SoundSource.RECORDS, 1f, 1f, false);
		}

		public boolean isPlaying() {
			return sound != null && !sound.isStopped() && Minecraft.getInstance().getSoundManager().isActive(sound);
		}

		private final class Loop extends AbstractTickableSoundInstance {
			Loop() {
				super(track == 0 ? CursedSounds.LOCAL_FORECAST.get() : CursedSounds.ELEVATOR_JAM.get(), net.minecraft.sounds.SoundSource.RECORDS, RandomSource.create());
				looping = true;
				volume = 1f;
				pitch = 1f;
				attenuation = SoundInstance.Attenuation.LINEAR;
				position();
			}

			private void position() {
				x = cabin.getX();
				y = cabin.getY();
				z = cabin.getZ();
			}

			@Override
			public void tick() {
				// After stop clears requested, the loop ends itself on its next tick.
				if (!requested) {
					stop();
					return;
				}
				position();
			}
		}
	}
}
