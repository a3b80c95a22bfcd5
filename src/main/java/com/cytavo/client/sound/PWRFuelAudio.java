package com.cytavo.client.sound;

import com.hbm.sound.SoundHandle;
import com.cytavo.blockentity.machine.pwr.PWRFuelBlockEntity;
import com.cytavo.sound.CursedSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * The hum of a PWR fuel column under neutron flux. The loop sits at the middle of the column below
 * the top piece, follows it while the column grows or shrinks, and ends itself once the column is
 * gone.
 */
public final class PWRFuelAudio implements SoundHandle {
	private static final float VOLUME = 1F;
	private static final float PITCH = 1F;

	private final PWRFuelBlockEntity owner;
	private Loop sound;
	private boolean playing;

	public PWRFuelAudio(PWRFuelBlockEntity owner) {
		this.owner = owner;
	}

	@Override
	public void start() {
		playing = true;
		// A finished instance is replaced by a fresh one rather than replayed.
		if (sound == null || sound.isStopped()) sound = new Loop();
		if (!Minecraft.getInstance().getSoundManager().isActive(sound)) Minecraft.getInstance().getSoundManager().play(sound);
	}

	@Override
	public void stop() {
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

	private final class Loop extends AbstractTickableSoundInstance {
		Loop() {
			super(CursedSounds.ELEMENT.get(), SoundSource.BLOCKS, RandomSource.create());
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
