/*
 * Plays one-shot hazard sounds for a chamber, keeping one handle per kind on the chamber through
 * DfcCoreAudio. play first silences conflicting sounds: kinds 0 and 1 stop the meltdown sound, and
 * kind 1 also stops the overload sound. It then reuses or creates the handle for the requested
 * kind and starts it, which builds a new non-looping Clip unless the current one is still active.
 * Each Clip recomputes its volume from the local player's distance on every tick, since the
 * engine's own distance attenuation is turned off.
 */
package com.cytavo.client.sound;

import com.hbm.blockentity.machine.dfc.DfcChamberBlockEntity;
import com.hbm.sound.SoundHandle;
import com.cytavo.blockentity.machine.dfc.DfcCoreAudio;
import com.cytavo.sound.CursedSounds;

public final class DfcHazardAudio implements SoundHandle {

	private final DfcChamberBlockEntity owner;
	private final int kind;
	private Clip clip;

	private DfcHazardAudio(DfcChamberBlockEntity owner,int kind) {
		this.owner = owner;
		this.kind = kind;
	}

	/** 0=meltdown, 1=extinguish, 2=overloading, 3=finalExplosion. */
	public static void play(DfcChamberBlockEntity owner,int kind) {
		// Casting assumes the chamber also implements DfcCoreAudio, and a chamber that doesn't
		// throws a ClassCastException here.
		DfcCoreAudio audio = (DfcCoreAudio)owner;
		// For kind 0 this stops the very handle it is about to start, so a repeated meltdown
		// always restarts from the beginning instead of being ignored.
		if (kind <= 1) {
			SoundHandle meltdown = audio.dfc$hazardSound(0);
			if (meltdown != null) meltdown.stop();
			if (kind == 1) {
				SoundHandle overload = audio.dfc$hazardSound(2);
				if (overload != null) overload.stop();
			}
		}
		SoundHandle sound = audio.dfc$hazardSound(kind);
		if (sound == null) {
			sound = new DfcHazardAudio(owner, kind);
			audio.dfc$hazardSound(kind,sound);
		}
		sound.start();
	}

	private static net.minecraft.sounds.SoundEvent soundFor(int kind) {
		return switch (kind) {
			case 0 -> CursedSounds.MELTDOWN.get();
			case 1 -> net.minecraft.sounds.SoundEvents.FIRE_EXTINGUISH;
			case 2 -> CursedSounds.OVERLOAD.get();
			default -> CursedSounds.LONG_EXPLOSION.get();
		};
	}

	@Override
	public void start() {
		// A second play of the same kind while its clip is still audible does nothing, so clips of
		// one kind never overlap.
		if (isPlaying()) return;
		clip = new Clip();
		net.minecraft.client.Minecraft.getInstance().getSoundManager().play(clip);
	}

	@Override
	public void stop() {
		if (clip != null) net.minecraft.client.Minecraft.getInstance().getSoundManager().stop(clip);
		clip = null;
	}

	public boolean isPlaying() {
		return clip != null && !clip.isStopped()
			&& net.minecraft.client.Minecraft.getInstance().getSoundManager().isActive(clip);
	}

	private final class Clip extends net.minecraft.client.resources.sounds.AbstractTickableSoundInstance {
		Clip() {
			super(soundFor(kind), net.minecraft.sounds.SoundSource.BLOCKS, net.minecraft.util.RandomSource.create());
			x = owner.getBlockPos().getX()+0.5;
			y = owner.getBlockPos().getY()+0.5;
			z = owner.getBlockPos().getZ()+0.5;
			attenuation = net.minecraft.client.resources.sounds.SoundInstance.Attenuation.NONE;
			volume = 1.0f;
			pitch = kind == 1 ? 0.8f : 1.0f; // extinguish announces itself low
			looping = false;
		}

		@Override
		public void tick() {
			net.minecraft.client.player.LocalPlayer player = net.minecraft.client.Minecraft.getInstance().player;
			// With no local player the clip keeps its last volume.
			if (player == null) return;
			double dist = Math.sqrt(player.distanceToSqr(x, y, z));
			// Full volume within 50 blocks (20 for kind 2), silent at 550 (320 for kind 2); for
			// example kind 0 at 100 blocks gives 1 - 50/500 = 0.9, and 0.9^6.66 is about 0.50.
			volume = (float)Math.pow(
				Math.clamp(1-(dist-(kind == 2 ? 20 : 50))/(kind == 2 ? 300 : 500), 0, 1),
				6.66);
		}
	}
}
