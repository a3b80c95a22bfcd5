/*
 * Drives the reactor core's client sounds and particles, keeping its loops and timers on the core
 * block entity. tick keeps the turbine loop going on every call and runs the control loop only
 * while control differs from its target. It also fires strain one-shots from two countdowns, and
 * scatters smoke or flame over assembled hull cells once the hull is hot. stop ends and clears
 * both loops, and the next tick re-creates them.
 */
package com.cytavo.client;

import com.hbm.sound.SoundHandle;
import com.cytavo.blockentity.machine.apr.APRCoreBlockEntity;
import com.cytavo.blocks.machine.apr.APRComponentBlock;
import com.cytavo.sound.APRSounds;
import com.cytavo.sound.CursedSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

/**
 * Continuous client-side reactor presentation: the control loop plays while
 * the regulation moves toward its target, the turbine hum follows the shaft,
 * stress timers play strain sounds, and a hot hull emits smoke and flame from
 * its casing.
 */
public final class APRClientEffects {

	private APRClientEffects() {
	}

	public static void tick(APRCoreBlockEntity reactor) {
		if (reactor.turbineSound == null) reactor.turbineSound = new ReactorLoop(reactor, true);
		// start can be called every tick: an instance that is already active is not played a
		// second time.
		reactor.turbineSound.start();

		if (reactor.control() != reactor.targetControl()) {
			if (reactor.controlSound == null) reactor.controlSound = new ReactorLoop(reactor, false);
			reactor.controlSound.start();
		} else if (reactor.controlSound != null) {
			// Because stop() finds the loop active, it also plays the control-stop sound once.
			reactor.controlSound.stop();
			reactor.controlSound = null;
		}

		Level level = reactor.getLevel();
		BlockPos pos = reactor.getBlockPos();

		// The pipe strain check runs every 70 calls. The timer is reset to 70 and then
		// decremented, and a zero volume from pipeVolume skips the sound without changing that
		// rhythm.
		if (reactor.stressSoundTimer <= 0) {
			reactor.stressSoundTimer = 70;
			float volume = APRSounds.pipeVolume(reactor.rotation());
			if (volume > 0F) {
				level.playLocalSound(pos, CursedSounds.PIPE_STRESS.get(), SoundSource.BLOCKS, volume, 0.65F, false);
			}
		}
		reactor.stressSoundTimer--;

		// The damage-scaled step drains a 300 budget; a step of 3 reaches zero again 100 calls
		// after each reset.
		reactor.stressTimer -= APRSounds.stressStep(reactor.damage());
		if (reactor.stressTimer <= 0) {
			reactor.stressTimer = 300D;
			level.playLocalSound(pos, CursedSounds.STRESS.get(level.getRandom().nextInt(7)).get(),
					SoundSource.BLOCKS, APRSounds.stressVolume(reactor.damage()), 1F, false);
		}

		// Below 650 nothing is emitted. Each hull cell smokes with a 1 in 150 chance per call, or
		// 1 in 20 above 850, and from 1100 it also flames with a 1 in 10 chance.
		if (reactor.hullTemperature() < 650D) return;
		for (var entry : reactor.requiredCells().long2ByteEntrySet()) {
			if (entry.getByteValue() != APRComponentBlock.Type.HULL_ASSEMBLED.ordinal()) continue;
			// Required-cell keys are packed positions relative to the core, so they are unpacked
			// and added to the core position.
			BlockPos cell = pos.offset(BlockPos.of(entry.getLongKey()));
			if (level.getRandom().nextInt(reactor.hullTemperature() > 850D ? 20 : 150) == 0) particle(reactor, cell, false);
			if (reactor.hullTemperature() >= 1100D && level.getRandom().nextInt(10) == 0) particle(reactor, cell, true);
		}
	}

	private static void particle(APRCoreBlockEntity reactor, BlockPos cell, boolean fire) {
		RandomSource random = reactor.getLevel().getRandom();
		// A random face is chosen, and the coordinate on that face's axis is snapped to the cell
		// boundary, so the particle appears on the block's surface rather than inside it.
		Direction face = Direction.VALUES[random.nextInt(6)];
		double x = cell.getX() + random.nextDouble();
		double y = cell.getY() + random.nextDouble();
		double z = cell.getZ() + random.nextDouble();
		switch (face) {
			case DOWN -> y = cell.getY();
			case UP -> y = cell.getY() + 1;
			case NORTH -> z = cell.getZ();
			case SOUTH -> z = cell.getZ() + 1;
			case WEST -> x = cell.getX();
			case EAST -> x = cell.getX() + 1;
		}
		reactor.getLevel().addParticle(fire ? ParticleTypes.FLAME : ParticleTypes.LARGE_SMOKE, x, y, z, 0, 0, 0);
	}

	public static void stop(APRCoreBlockEntity reactor) {
		if (reactor.controlSound != null) {
			reactor.controlSound.stop();
			reactor.controlSound = null;
		}
		if (reactor.turbineSound != null) {
			reactor.turbineSound.stop();
			reactor.turbineSound = null;
		}
		// The stress sounds are timer-based one-shots, there is nothing to stop.
	}

	/** Loop tracked by the core block entity. */
	private static final class ReactorLoop implements SoundHandle {

		private final APRCoreBlockEntity owner;
		private final boolean turbine;
		private Loop sound;
		/**
		 * playing is the wanted state. Loop.tick stops the instance once it is cleared, and start
		 * uses its previous value to play the control-start sound only on the first start after a
		 * stop.
		 */
		private boolean playing;

		ReactorLoop(APRCoreBlockEntity owner, boolean turbine) {
			this.owner = owner;
			this.turbine = turbine;
		}

		@Override
		public void start() {
			boolean fresh = !this.playing;
			this.playing = true;
			// A finished or stopped instance is replaced with a fresh Loop before it is handed to
			// the sound manager.
			if (this.sound == null || this.sound.isStopped()) this.sound = new Loop();
			SoundManager manager = Minecraft.getInstance().getSoundManager();
			if (!manager.isActive(this.sound)) manager.play(this.sound);
			if (fresh && !this.turbine) {
				this.owner.getLevel().playLocalSound(this.owner.getBlockPos(), CursedSounds.CONTROL_START.get(),
						SoundSource.BLOCKS, 0.15F, 0.75F, false);
			}
		}

		@Override
		public void stop() {
			// This reads the real sound state rather than the playing flag, so the control-stop
			// sound plays only if the loop was active in the sound manager.
			boolean was = this.isPlaying();
			this.playing = false;
			if (this.sound != null) {
				Minecraft.getInstance().getSoundManager().stop(this.sound);
				this.sound = null;
			}
			if (was && !this.turbine) {
				this.owner.getLevel().playLocalSound(this.owner.getBlockPos(), CursedSounds.CONTROL_STOP.get(),
						SoundSource.BLOCKS, 0.15F, 0.75F, false);
			}
		}

		public boolean isPlaying() {
			return this.sound != null && !this.sound.isStopped() && Minecraft.getInstance().getSoundManager().isActive(this.sound);
		}

		private final class Loop extends AbstractTickableSoundInstance {

			Loop() {
				super(ReactorLoop.this.turbine ? CursedSounds.TURBINE.get() : CursedSounds.CONTROL_LOOP.get(),
						SoundSource.BLOCKS, RandomSource.create());
				this.x = ReactorLoop.this.owner.getBlockPos().getX() + 0.5D;
				this.y = ReactorLoop.this.owner.getBlockPos().getY() + 0.5D;
				this.z = ReactorLoop.this.owner.getBlockPos().getZ() + 0.5D;
				// The turbine loop has no attenuation and starts almost silent. tick sets its
				// volume from distance, and canStartSilent lets it begin at that low volume.
				this.attenuation = ReactorLoop.this.turbine ? Attenuation.NONE : Attenuation.LINEAR;
				this.looping = true;
				this.volume = ReactorLoop.this.turbine ? 0.01F : 0.15F;
				this.pitch = ReactorLoop.this.turbine ? 0.5F : 0.75F;
			}

			@Override
			public boolean canStartSilent() {
				return ReactorLoop.this.turbine;
			}

			@Override
			public void tick() {
				// Once stop() has cleared playing, the instance ends itself on its next tick.
				if (!ReactorLoop.this.playing) {
					this.stop();
					return;
				}
				if (!ReactorLoop.this.turbine) return;
				float speed = APRSounds.turbineVolume(ReactorLoop.this.owner.rotation());
				// Pitch rises from 0.5 with turbine speed; for example, a turbineVolume of 0.3
				// gives a pitch of 0.8.
				this.pitch = 0.5F + speed;

				LocalPlayer player = Minecraft.getInstance().player;
				if (player == null) {
					// With no player there is no distance to use, so the raw speed value becomes
					// the volume.
					this.volume = speed;
					return;
				}
				int chambers = ReactorLoop.this.owner.chamberCount();
				// The outermost chamber's radius scales the distance falloff; with no chambers, a
				// radius of 1 is used.
				int outer = chambers == 0 ? 1 : ReactorLoop.this.owner.radius(chambers - 1);
				double distance = Math.sqrt(Math.pow(this.x - player.getX(), 2) + Math.pow(this.y - player.getY(), 2)
						+ Math.pow(this.z - player.getZ(), 2));
				this.volume = APRSounds.turbineAtDistance(speed, distance, outer);
			}
		}
	}
}
