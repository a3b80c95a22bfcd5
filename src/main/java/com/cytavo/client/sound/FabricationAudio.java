/*
 * Plays a looping soldering sound, or, with arc set, a louder arc-welder loop that has start and
 * stop cues. Each start builds and plays a new Loop; stop ends it and plays the stop cue only if
 * the loop was still audible.
 */
package com.cytavo.client.sound;

import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.sound.SoundHandle;
import com.cytavo.sound.CursedSounds;

public final class FabricationAudio implements SoundHandle {

	private final MachineBlockEntity owner;
	private final boolean arc;
	private final float volume;
	private Loop loop;

	public FabricationAudio(MachineBlockEntity owner,boolean arc) {
		this.owner = owner;
		this.arc = arc;
		// The arc volume of 1.4 applies to the loop and to both cues.
		volume = arc ? 1.4f : 1;
	}

	@Override
	public void start() {
		// Each call creates and plays a fresh instance and replaces the field, so stop acts only
		// on the instance held at that moment.
		loop = new Loop();
		net.minecraft.client.Minecraft.getInstance().getSoundManager().play(loop);
		if (arc) owner.getLevel().playLocalSound(owner.getBlockPos(), CursedSounds.ARC_WELDER_START.get(),net.minecraft.sounds.SoundSource.BLOCKS,volume,1,false);
	}

	@Override
	public void stop() {
		// Without a running loop, for example a stop before any start or a second stop, nothing
		// happens and no cue plays.
		if (loop == null) return;
		// Read before stopping, since afterwards isPlaying would be false.
		boolean wasAudible = isPlaying();
		net.minecraft.client.Minecraft.getInstance().getSoundManager().stop(loop);
		loop = null;
		if (arc && wasAudible) owner.getLevel().playLocalSound(owner.getBlockPos(), CursedSounds.ARC_WELDER_STOP.get(),net.minecraft.sounds.SoundSource.BLOCKS,volume,1,false);
	}

	public boolean isPlaying() {
		return loop != null && !loop.isStopped()
			&& net.minecraft.client.Minecraft.getInstance().getSoundManager().isActive(loop);
	}

	private final class Loop extends net.minecraft.client.resources.sounds.AbstractTickableSoundInstance {
		Loop() {
			super(arc ? CursedSounds.ARC_WELDER.get() : CursedSounds.SOLDERING.get(),
				net.minecraft.sounds.SoundSource.BLOCKS, net.minecraft.util.RandomSource.create());
			x = owner.getBlockPos().getX()+0.5;
			y = owner.getBlockPos().getY()+0.5;
			z = owner.getBlockPos().getZ()+0.5;
			looping = true;
			attenuation = net.minecraft.client.resources.sounds.SoundInstance.Attenuation.LINEAR;
			volume = FabricationAudio.this.volume;
			pitch = 1;
		}
		@Override public void tick() {
			// position, volume and pitch stay fixed while the loop runs
		}
	}
}
