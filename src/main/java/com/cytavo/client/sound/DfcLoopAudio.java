/*
 * Keeps a single looping machine sound per owner, with the handle and its kind stored on
 * DfcAudioOwner. update discards the handle when the kind changes, creates one only when active is
 * true, and then starts or stops it to match active. Kinds 0 to 2 come with start and stop cues;
 * higher kinds are bare loops. start and stop keep a playing flag so the cues fire only on real
 * transitions, and the Loop reads that flag on every tick, stopping itself once it is false and
 * otherwise setting its volume from the local player's distance, with one curve for kinds 0 to 2
 * and another for higher kinds.
 */
package com.cytavo.client.sound;

import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.sound.SoundHandle;
import com.cytavo.blockentity.machine.dfc.DfcAudioOwner;
import com.cytavo.blockentity.machine.dfc.DfcTarget;
import com.cytavo.sound.CursedSounds;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;

public final class DfcLoopAudio implements SoundHandle {

	private final MachineBlockEntity owner;
	private final SoundEvent loop;
	private final SoundEvent start;
	private final SoundEvent end;
	private final int kind;
	private final float initialVolume;
	private Loop sound;
	private boolean playing;

	private DfcLoopAudio(MachineBlockEntity owner,int kind,SoundEvent loop,SoundEvent start,SoundEvent end,float initialVolume) {
		this.owner = owner;
		this.kind = kind;
		this.loop = loop;
		this.start = start;
		this.end = end;
		this.initialVolume = initialVolume;
	}

	/** Maintains the loop of the given kind, starting or stopping it according to {@code active}. */
	public static void update(MachineBlockEntity owner,DfcAudioOwner audio,int kind,boolean active) {
		// Dropping the old handle on a kind change forces the next active call to build one with
		// the new kind's sound events.
		if (audio.dfc$soundKind() != kind && audio.dfc$sound() != null) {
			audio.dfc$sound().stop();
			audio.dfc$sound(null);
		}
		audio.dfc$soundKind(kind);
		// While inactive with no handle nothing is created, so an idle machine holds no handle.
		if (active && audio.dfc$sound()==null) {
			SoundEvent loop, startSound = null, stopSound = null;
			float volume = 1.0f;
			switch (kind) {
				case 0 -> {loop = CursedSounds.LASER1_LOOP.get(); startSound = CursedSounds.LASER1_START.get(); stopSound = CursedSounds.LASER1_STOP.get();}
				case 1 -> {loop = CursedSounds.LASER2_LOOP.get(); startSound = CursedSounds.LASER2_START.get(); stopSound = CursedSounds.LASER2_STOP.get();}
				// Kind 2 borrows the first laser's stop cue, and its 0.25 volume applies to both
				// its loop and its cues.
				case 2 -> {loop = CursedSounds.PULSER_ACTIVE.get(); startSound = CursedSounds.PULSER_IGNITE.get(); stopSound = CursedSounds.LASER1_STOP.get(); volume = 0.25f;}
				case 3 -> loop = CursedSounds.CORE_VS.get();
				case 4 -> loop = CursedSounds.CORE_TW.get();
				case 5 -> loop = CursedSounds.CORE_EOH.get();
				case 6 -> loop = CursedSounds.CORE_GLITCH.get();
				default -> loop = CursedSounds.CORE_THINGY.get();
			}
			// initialVolume serves as the loop's starting volume and as the volume of both cues.
			audio.dfc$sound(new DfcLoopAudio(owner,kind,loop,startSound,stopSound,volume));
		}
		if (audio.dfc$sound() != null) {
			if (active) audio.dfc$sound().start();
			else audio.dfc$sound().stop();
		}
	}

	@Override
	public void start() {
		boolean wasPlaying = playing;
		playing = true;
		// A stopped sound instance can't be played again, so a fresh Loop replaces it.
		if (sound == null || sound.isStopped()) sound = new Loop();
		if (!net.minecraft.client.Minecraft.getInstance().getSoundManager().isActive(sound)) net.minecraft.client.Minecraft.getInstance().getSoundManager().play(sound);
		// the start cue plays only on the transition into playing
		if (!wasPlaying && start != null) owner.getLevel().playLocalSound(owner.getBlockPos(),start,net.minecraft.sounds.SoundSource.BLOCKS,initialVolume,1,false);
	}

	@Override
	public void stop() {
		// Repeated stop calls return here, so the end cue is not played twice.
		if (!playing) return;
		// Read before stopping, because afterwards isPlaying would always be false; a loop that
		// had already gone silent gets no end cue.
		boolean wasAudible = isPlaying();
		playing = false;
		if (sound != null) {
			net.minecraft.client.Minecraft.getInstance().getSoundManager().stop(sound);
			sound = null;
		}
		if (wasAudible && end != null) owner.getLevel().playLocalSound(owner.getBlockPos(),end,net.minecraft.sounds.SoundSource.BLOCKS,initialVolume,1,false);
	}

	public boolean isPlaying() {
		return sound != null && !sound.isStopped()
			&& net.minecraft.client.Minecraft.getInstance().getSoundManager().isActive(sound);
	}

	private final class Loop extends AbstractTickableSoundInstance {
		Loop() {
			super(loop, net.minecraft.sounds.SoundSource.BLOCKS, RandomSource.create());
			// Kinds 0 to 2 sit at the block's centre; higher kinds use the block's corner
			// coordinates.
			double _xyz = (kind < 3) ? 0.5 : 0;
			x = owner.getBlockPos().getX()+_xyz;
			y = owner.getBlockPos().getY()+_xyz;
			z = owner.getBlockPos().getZ()+_xyz;
			looping = true;
			attenuation = SoundInstance.Attenuation.NONE;
			volume = initialVolume;
		}

		@Override
		public void tick() {
			// Once stop has cleared playing, the instance ends itself on its next tick even if the
			// manager still holds it.
			if (!playing) {
				stop();
				return;
			}
			net.minecraft.client.player.LocalPlayer player = net.minecraft.client.Minecraft.getInstance().player;
			if (player == null) return;
			double dist = Math.sqrt(player.distanceToSqr(x,y,z));
			if (kind < 3) {
				double reach = 50;
				double maxValue = 4d;
				if (kind == 2) {
					// pulser loops are divided by the core's pulser count so several pulsers don't stack up
					if (owner instanceof DfcTarget target && target.dfc$lastCore() != null) {
						// The divisor is at least 4; for example a core reporting 8 pulsers gives
						// each pulser loop at most 1/8 volume.
						maxValue = Math.max(4,target.dfc$lastCore().dfc$pulserCount());
					}
				}
				// Silent from 50 blocks on; for example 25 blocks gives 0.5^6 = 0.015625, divided
				// by 4 to about 0.0039.
				volume = (float)(Math.pow(Math.max(0,1-dist/reach),6)/maxValue);
			} else {
				double range = switch (kind) {
					case 3 -> 15; case 4 -> 40; case 5 -> 150; case 6 -> 125; default -> 350;
				};
				double exponent = kind == 3 ? 3d/2 : kind == 4 ? 2 : 3;
				// Full volume within 3 blocks; for example kind 4 at 23 blocks gives 1 - 20/40 =
				// 0.5, squared to 0.25.
				volume = (float)Math.pow(Math.clamp(1-(dist-3)/range,0,1),exponent);
			}
		}
	}
}
