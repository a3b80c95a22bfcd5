/*
 * Installs client tick callbacks for turbine cores and flywheels. On each core tick, the shaft
 * sound loops are rebuilt if the client assembly revision differs from the one the audio was built
 * for. Each loop is then started, and steam particles run from each consuming stage's receiving
 * positions toward the next receiving position, or the stage end, on either side. On each flywheel
 * tick, the wheel carries the local player when the player's box overlaps its influence region.
 * ShaftLoop wraps a looping tickable sound whose pitch and volume follow rotor speed and player
 * distance.
 */
package com.cytavo.client;

import com.hbm.sound.SoundHandle;
import com.cytavo.blockentity.machine.turbine.TurbineClientTickers;
import com.cytavo.blockentity.machine.turbine.TurbineCoreBlockEntity;
import com.cytavo.blockentity.machine.turbine.TurbineFrame;
import com.cytavo.particle.TurbineSteamOptions;
import com.cytavo.sound.CursedSounds;

import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

/**
 * Client-side turbine effects: shaft sound loops, steam particles and flywheel carrying of the local player.
 */
public final class TurbineClientEffects {
	private TurbineClientEffects() {}

	public static void register() {
		// Assigns the shared static hooks, replacing any callbacks set before.
		TurbineClientTickers.CORE = TurbineClientEffects::tick;
		TurbineClientTickers.FLYWHEEL = wheel -> {
			LocalPlayer player = Minecraft.getInstance().player;
			if (player != null && player.getBoundingBox().intersects(wheel.influence())) {
				wheel.carryEntity(player, false);
			}
		};
	}

	private static void tick(TurbineCoreBlockEntity core) {
		TurbineFrame frame = core.frame();
		if (core.audioAssemblyRevision != core.clientAssemblyRevision) {
			// The assembly changed: replace the shaft loops, one for every ten blocks of length.
			core.stopSounds();
			core.audioAssemblyRevision = core.clientAssemblyRevision;
			// Ceiling division: a 25-block shaft gets 3 loops, and a 0-length one gets none.
			core.loopSounds = new SoundHandle[(frame.length() + 9) / 10];
			for (int i = 0; i < core.loopSounds.length; i++) {
				// Loop i sits i*10+1 blocks ahead of the core, so at offsets 1, 11, 21 and so on.
				core.loopSounds[i] = new ShaftLoop(core, core.getBlockPos().relative(core.direction(), i * 10 + 1));
			}
		}
		// Called every tick; start recreates a stopped sound and only plays it if the manager is
		// not already playing it.
		for (SoundHandle sound : core.loopSounds) sound.start();

		for (TurbineFrame.Stage stage : frame.stages()) {
			// Only stages that consume steam emit particles.
			if (stage.consumed() <= 0) continue;
			int[] positions = stage.positions();
			int[] receiving = stage.receiving();
			for (int position : receiving) {
				// A receiving position must lie within its stage.
				int index = -1;
				for (int i = 0; i < positions.length; i++) if (positions[i] == position) { index = i; break; }
				if (index < 0) throw new IllegalStateException("Turbine flow marker lies outside its stage");
				int forward = 0;
				int backward = 0;
				// Counts the stage positions up to the next receiving position on each side. For
				// positions [0..4] with receiving [1,4], position 1 gets forward 2 and backward 1,
				// and position 4 gets forward 0 and backward 2.
				for (int i = index + 1; i < positions.length && !contains(receiving, positions[i]); i++) forward++;
				for (int i = index - 1; i >= 0 && !contains(receiving, positions[i]); i--) backward++;
				// Example: rps 16 gives 16^0.75 = 8, so speed is 1 + 8/1.5, about 6.33. The cast
				// applies before the division, so amount = (1 + 6/4) * size = 2 * size.
				double speed = 1.0D + Math.pow(frame.rps(), 0.75D) / 1.5D;
				int amount = (1 + (int)speed / 4) * stage.size();
				Direction direction = core.direction();
				// Stage positions are counted from the block after the core, hence the +1.
				BlockPos center = core.getBlockPos().relative(direction, position + 1);
				if (forward > 0) steam(core, center.relative(direction), stage.size(), direction, speed / 20.0, forward, amount);
				if (backward > 0) steam(core, center.relative(direction.getOpposite()), stage.size(), direction.getOpposite(), speed / 20.0, backward, amount);
			}
		}
	}

	private static boolean contains(int[] values, int value) {
		for (int candidate : values) if (candidate == value) return true;
		return false;
	}

	private static void steam(TurbineCoreBlockEntity core, BlockPos center, int diameter, Direction direction,
			double speed, int distance, int count) {
		Level level = core.getLevel();
		RandomSource random = level.getRandom();
		Direction side = direction.getClockWise();
		double x = center.getX() + 0.5 - direction.getStepX() * 0.5;
		double y = center.getY() + 0.5;
		double z = center.getZ() + 0.5 - direction.getStepZ() * 0.5;
		for (int i = 0; i < count; i++) {
			double angle = random.nextDouble() * Math.PI * 2.0;
			double radius = (diameter - 0.75) / 2.0 * random.nextDouble();
			double lx = x;
			double lz = z;
			double localSpeed = speed;
			Direction localDirection = direction;
			int localDistance = distance;
			// Turbulence works as a percentage. It slows each particle by 25–100% of that
			// fraction, and with the same percent chance the particle starts partway along the
			// run.
			if (core.turbulence() > 0.0D) {
				double turbulence = core.turbulence() / 100.0D;
				localSpeed *= 1.0D - (0.25D + random.nextDouble() * 0.75D) * turbulence;
				if (random.nextInt(100) < core.turbulence()) {
					int offset = random.nextInt(distance + 1);
					// Example: distance 4 and offset 1 give a 3-block run starting 1 block further
					// on. If reversed, the run becomes 1 block back toward the original start.
					localDistance = distance - offset;
					lx += direction.getStepX() * offset;
					lz += direction.getStepZ() * offset;
					if (random.nextBoolean()) {
						localDistance = distance - localDistance;
						localDirection = direction.getOpposite();
					}
				}
			}
			// Fails loudly if the particle engine returns null for the steam options.
			Objects.requireNonNull(
					Minecraft.getInstance().particleEngine.createParticle(new TurbineSteamOptions(localDistance),
							lx + Math.cos(angle) * radius * side.getStepX(),
							y + Math.sin(angle) * radius,
							lz + Math.cos(angle) * radius * side.getStepZ(),
							localDirection.getStepX() * localSpeed, 0.0D, localDirection.getStepZ() * localSpeed),
					"Missing registered modular turbine steam provider");
		}
	}

	/**
	 * Sound handle for one shaft segment. The playing flag lets the inner sound stop itself on its
	 * next tick after stop is called.
	 */
	private static final class ShaftLoop implements SoundHandle {
		private final TurbineCoreBlockEntity owner;
		private final BlockPos position;
		private Loop sound;
		private boolean playing;

		private ShaftLoop(TurbineCoreBlockEntity owner, BlockPos position) {
			this.owner = owner;
			this.position = position;
		}

		@Override public void start() {
			playing = true;
			// A stopped sound instance is not replayed; a fresh Loop is built instead.
			if (sound == null || sound.isStopped()) sound = new Loop();
			SoundManager manager = Minecraft.getInstance().getSoundManager();
			// The isActive check keeps the per-tick start calls from queuing the same instance
			// twice.
			if (!manager.isActive(sound)) manager.play(sound);
		}

		@Override public void stop() {
			playing = false;
			if (sound != null) {
				Minecraft.getInstance().getSoundManager().stop(sound);
				sound = null;
			}
		}

		public boolean isPlaying() {
			return sound != null && !sound.isStopped() && Minecraft.getInstance().getSoundManager().isActive(sound);
		}

		private final class Loop extends AbstractTickableSoundInstance {
			private Loop() {
				super(CursedSounds.TURBINE.get(), SoundSource.BLOCKS, RandomSource.create());
				x = ShaftLoop.this.position.getX() + 0.5F;
				y = ShaftLoop.this.position.getY() + 0.5F;
				z = ShaftLoop.this.position.getZ() + 0.5F;
				looping = true;
				// With no built-in attenuation and near-zero starting volume, canStartSilent lets
				// the loop start before tick raises the volume.
				attenuation = SoundInstance.Attenuation.NONE;
				volume = 0.01F;
				pitch = 0.5F;
			}
			@Override public boolean canStartSilent() { return true; }
			@Override public void tick() {
				Minecraft client = Minecraft.getInstance();
				if (!ShaftLoop.this.playing) {
					stop();
					return;
				}
				// rps 60 gives ratio 1 and pitch 1.5; rps 0 gives pitch 0.5 and zero volume.
				float ratio = (float)Math.pow(ShaftLoop.this.owner.rps() / 60.0D, 0.75D);
				pitch = 0.5F + ratio;
				// Distance falloff is computed here by hand, since the sound itself uses no attenuation.
				double distance = client.player == null ? 0.0D : Math.sqrt(client.player.distanceToSqr(x, y, z));
				// Full volume within 5 blocks, falling linearly to 0 at 35. At 20 blocks the
				// factor is 0.5, raised to the power 3.5 gives about 0.088, so at rps 60 the
				// volume is about 0.022.
				double attenuation = Math.max(0.0D, 1.0D - Math.max(0.0D, distance - 5.0D) / 30.0D);
				volume = (float)(0.25F * ratio * Math.pow(attenuation, 3.5D));
			}
		}
	}
}
