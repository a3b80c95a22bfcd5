/*
 * Runs the client side of the DFC effects. Server payloads reach accept, which picks by kind: it
 * spawns particles, starts camera effects or hazard audio, or queues a Vacuum. Block entities call
 * coreTick and pulser on each of their ticks to add loop audio, particles and a pull on the player
 * while the core collapses. tick is guarded by the per-level lastTick, so its body runs once per
 * game tick. It counts down the flash, advances the camera and texture glitch, and applies and
 * expires each queued vacuum. VACUUMS and flashTicks are static and survive until clear.
 */
package com.cytavo.client.render;

import com.hbm.blockentity.machine.dfc.DfcChamberBlockEntity;
import com.hbm.util.GameTime;
import com.cytavo.blockentity.machine.dfc.CorePulserBlockEntity;
import com.cytavo.blockentity.machine.dfc.DfcCore;
import com.cytavo.blockentity.machine.dfc.DfcFrame;
import com.cytavo.client.CursedClientLevel;
import com.cytavo.client.DfcCloudEffects;
import com.cytavo.client.particle.DfcMeshParticle;
import com.cytavo.client.particle.DfcQuadParticle;
import com.cytavo.client.sound.DfcHazardAudio;
import com.cytavo.client.sound.DfcLoopAudio;
import com.cytavo.entity.effect.FolkvangrCloud;
import com.cytavo.packet.DfcEffectsPayload;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public final class DfcClientEffects {
	/**
	 * Filled by kind-10 payloads and drained by tick. It is shared by every level, so clear must
	 * empty it when the level goes away.
	 */
	private static final List<Vacuum> VACUUMS = new ArrayList<>();
	/**
	 * Remaining flash length in ticks. tick lowers it by one per game tick and flashAlpha turns it
	 * into an overlay opacity.
	 */
	private static int flashTicks;
	private DfcClientEffects() {}

	/**
	 * The write only ever happens on the client main thread; callers on other threads queue it
	 * with execute, so tick and flashAlpha never race with it.
	 */
	public static void flash(int ticks) {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.isSameThread())
			flashTicks = ticks;
		else minecraft.execute(() -> flashTicks = ticks);
	}

	public static void clear() { VACUUMS.clear(); flashTicks = 0; DfcCameraEffects.clear(); DfcPostEffects.close(); DfcTextureGlitch.close(); }
	/**
	 * The state lives on the ClientLevel itself, so lastTick and the held cores reset whenever a
	 * new level is loaded.
	 */
	static LevelState state(ClientLevel level) { return CursedClientLevel.of(level).cytavo$dfc(); }

	/**
	 * With no level the payload is dropped. core is set only when the block at the payload
	 * position is a chamber. Kinds 3 to 6 skip their audio when it is null, but kind 6 still
	 * spawns blasts and runs the final phase. Kind 14 and any unknown kind throw.
	 */
	public static void accept(DfcEffectsPayload payload) {
		ClientLevel level = Minecraft.getInstance().level;
		if (level == null)
			return;
		// containing floors each coordinate, so a position of (1.5, 64.9, -0.2) looks up block (1,
		// 64, -1).
		BlockEntity blockEntity = level.getBlockEntity(BlockPos.containing(payload.position));
		DfcChamberBlockEntity core = blockEntity instanceof DfcChamberBlockEntity value ? value : null;
		switch (payload.kind) {
			case 0 -> {
				add(DfcMeshParticle.flash(level, payload.position));
				DfcCameraEffects.activate(payload.position);
			}
			case 1 -> {
				for (int i = 0; i < payload.amount; i++)
					add(DfcMeshParticle.blast(level, payload.position, payload.color));
			}
			case 2 -> add(DfcMeshParticle.shock(level, payload.position, payload.points));
			case 3 -> { if (core != null) DfcHazardAudio.play(core, 2); }
			case 4 -> { if (core != null) DfcHazardAudio.play(core, 0); }
			case 5 -> { if (core != null) DfcHazardAudio.play(core, 1); }
			case 6 -> {
				if (core != null) DfcHazardAudio.play(core, 3);
				for (int i = 0; i < payload.amount; i++)
					add(DfcMeshParticle.blast(level, payload.position, payload.color));
				DfcCameraEffects.finalPhase(payload.position);
			}
			case 7 -> DfcCameraEffects.pulser(payload.position);
			case 8 -> DfcCameraEffects.detonation(payload.position);
			case 9 -> DfcCameraEffects.folkvangr(payload.position, payload.first, payload.amount != 0);
			// amount becomes the lifetime in ticks; first, second and third become start, end and
			// force.
			case 10 -> VACUUMS.add(new Vacuum(payload));
			case 11 ->
				DfcCameraEffects.shock(payload.position);
			// first is truncated to an int here, so 2.9 passes 2.
			case 12 -> add(DfcMeshParticle.nuke(level, payload.position, (int) payload.first, payload.amount, payload.color));
			case 13 -> DfcCameraEffects.collapse(payload.position);
			case 14 ->
				throw new IllegalArgumentException("Crucifix effects use the server sound event");
			default -> throw new IllegalArgumentException("Unknown DFC effect");
		}
	}

	private static void add(Particle particle) { Minecraft.getInstance().particleEngine.add(particle); }

	public static void flashParticle(ClientLevel level, Vec3 position, float scale, int fadeIn, int fadeOut) {
		add(DfcMeshParticle.flash(level, position, scale, fadeIn, fadeOut));
	}

	/**
	 * The loop sound index is 3 plus the kind, clamped so negative kinds use 3. It plays only for
	 * a non-negative kind at a temperature of 100 or more.
	 */
	public static void coreTick(DfcChamberBlockEntity access) {
		DfcTextureGlitch.track(access);
		DfcCore core = (DfcCore)access;
		int kind = core.dfc$coreType();
		DfcLoopAudio.update(access, access, 3 + Math.max(kind, 0), kind >= 0 && core.dfc$temperature() >= 100);
		if (kind == 3)
			DfcCameraEffects.glitch(access);
		// The eye scale grows logarithmically: a temperature of 150 gives log(150 / 50 + 1) = log
		// 4 ≈ 1.39.
		if (core.dfc$temperature() > 100 && kind == 2)
			add(DfcMeshParticle.eye((ClientLevel)access.getLevel(), Vec3.atCenterOf(access.getBlockPos()), access.color, (float)Math.log(core.dfc$temperature() / 50d + 1)));
		// Past 0.666 collapse, each tick adds one inward particle at a random orientation up to
		// 150 blocks from the centre, and pulls the player.
		if (core.dfc$collapsing() > 0.666) {
			RandomSource random = access.getLevel().getRandom();
			Vec3 center = Vec3.atCenterOf(access.getBlockPos());
			Vec3 position = new DfcFrame(center).rotateY(random.nextDouble() * 360).rotateX(random.nextDouble() * 360)
					.translate(0, 0, random.nextDouble() * 150).position();
			// This Vacuum only parameterises the particle (radius 0 to 150, force 0.1). It is
			// never queued in VACUUMS, so tick does not apply it.
			add(DfcQuadParticle.vacuum((ClientLevel)access.getLevel(), position, random.nextFloat() * 2 + 2, random.nextFloat() * 0.1f + 0.1f, new Vacuum(center, 0, 10, 150, 0.1)));
			LocalPlayer player = Minecraft.getInstance().player;
			if (player != null) {
				Vec3 pull = Vec3.atCenterOf(access.getBlockPos()).subtract(player.position());
				double distance = pull.length();
				// Pull = (1 − d/150)^1.5 × 0.1 × sqrt(max(0, c/0.666 − 1) × 2). At c = 1.332 and d
				// = 75 this gives 0.354 × 0.1 × 1.414 ≈ 0.05 per tick, and the pull fades to 0 as
				// c nears 0.666.
				if (distance < 150)
					player.setDeltaMovement(player.getDeltaMovement()
							.add(pull.normalize().scale(Math.pow(1 - distance / 150, 1.5) * 0.1 * Math.sqrt(Math.max(0, core.dfc$collapsing() / 0.666 - 1) * 2))));
			}
		}
	}

	/**
	 * Adds 2 to 6 overcharge particles within ±0.55 of the pulser centre. Once detonationTicks
	 * reaches 480, it also adds 1 to 3 charge particles one block from the centre toward the
	 * pulser's target.
	 */
	public static void pulser(CorePulserBlockEntity pulser, DfcCore core) {
		ClientLevel level = (ClientLevel)pulser.getLevel();
		RandomSource random = level.getRandom();
		Vec3 center = Vec3.atCenterOf(pulser.getBlockPos());
		int count = 2 + random.nextInt(5);
		for (int i = 0; i < count; i++)
			add(DfcQuadParticle.overcharge(level, center.add((random.nextDouble() - 0.5) * 1.1, (random.nextDouble() - 0.5) * 1.1, (random.nextDouble() - 0.5) * 1.1)));
		if (core.dfc$detonationTicks() >= 480) {
			// The block offset to the target is normalised, so the particle sits one block away
			// along that direction, whatever the target's distance.
			Vec3 target = center.add(Vec3.atLowerCornerOf(pulser.dfc$target()).subtract(Vec3.atLowerCornerOf(pulser.getBlockPos())).normalize());
			count = 1 + random.nextInt(3);
			for (int i = 0; i < count; i++)
				add(DfcQuadParticle.charge(level, target));
		}
	}

	public static void cloudTick(FolkvangrCloud cloud) { DfcCloudEffects.tick(cloud); }

	/**
	 * Does nothing without a level or player, or while paused. Because of the lastTick check, it
	 * can be called every frame but does work only once per game tick.
	 */
	public static void tick() {
		Minecraft minecraft = Minecraft.getInstance();
		ClientLevel level = minecraft.level;
		if (level == null || minecraft.player == null || minecraft.isPaused())
			return;
		LevelState state = state(level);
		long ticks = GameTime.ticks();
		if (ticks == state.lastTick)
			return;
		state.lastTick = ticks;
		if (flashTicks > 0)
			flashTicks--;
		DfcCameraEffects.tick(state);
		DfcTextureGlitch.tick(state);
		for (Iterator<Vacuum> iterator = VACUUMS.iterator(); iterator.hasNext();) {
			Vacuum vacuum = iterator.next();
			LocalPlayer player = minecraft.player;
			Vec3 pull = vacuum.position.subtract(player.position());
			double distance = pull.length();
			// The ease argument is 0 at start and 1 at end. With start 10, end 50 and d 30 it is
			// 0.5, giving force × 1.75 × 2^−5. Inside start it clamps to full force.
			if (distance <= vacuum.end)
				player.setDeltaMovement(player.getDeltaMovement()
						.add(pull.normalize().scale(vacuum.force * 1.75 * vacuumEase((distance - vacuum.start) / (vacuum.end - vacuum.start)))));
			RandomSource random = level.getRandom();
			// i starts at 0, −2, −4 or −6, so each vacuum adds 11, 13, 15 or 17 particles per
			// tick.
			for (int i = -random.nextInt(4) * 2; i <= 10; i++) {
				// Pitch is −75 to 75 and yaw is 0 to 360. The distance is start × 1.2 plus up to
				// 0.6 × (end − start).
				Vec3 origin = Vec3.directionFromRotation(random.nextFloat() * 150 - 75, random.nextFloat() * 360)
						.scale(vacuum.start * 1.2 + random.nextDouble() * (vacuum.end - vacuum.start) * 0.6);
				add(DfcQuadParticle.vacuum(level, vacuum.position.add(origin), random.nextFloat() * 2 + 2, random.nextFloat() * 0.1f + 0.1f, vacuum));
			}
			// The lifetime is decremented after the effects, so a vacuum with 1 tick, or 0 or
			// fewer, runs exactly once before removal.
			if (--vacuum.ticks <= 0)
				iterator.remove();
		}
	}

	/**
	 * Gives 2^(−10x) on the clamped input: 1 at x = 0, about 0.031 at 0.5, and exactly 0 at 1, so
	 * the pull stops at the outer edge.
	 */
	public static double vacuumEase(double value) { value = Math.clamp(value, 0, 1); return value == 1 ? 0 : Math.pow(2, -10 * value); }
	public static float flashAlpha(float partial) {
		// Full opacity holds until fewer than 101 ticks remain. For example, 50 ticks at partial
		// 0.5 gives 0.495.
		return flashTicks > 0 ? Math.clamp((flashTicks - partial) / 100f, 0, 1) : 0;
	}

	/**
	 * Adds one straight beam per pair of kept points, placed relative to origin. A point closer
	 * than 0.1 to the last kept point is skipped without replacing it, so the next beam still
	 * starts from that kept point.
	 */
	public static void shockBeams(java.util.List<DfcComponentSnapshot.Beam> out, java.util.List<Vec3> points, Vec3 origin) {
		Vec3 last = null;
		for (Vec3 element : points) {
			if (last != null) {
				if (element.distanceTo(last) < 0.1)
					continue;
				Vec3 start = last.subtract(origin);
				out.add(new DfcComponentSnapshot.Beam(new Matrix4f().translation((float)start.x, (float)start.y, (float)start.z),
						element.subtract(last), DfcBeamPath.Wave.STRAIGHT, 0, 1, 0f, 2, 0.25f, 0x5B1D00, 0x7F7F7F));
			}
			last = element;
		}
	}

	public static final class LevelState {
		/**
		 * Starts at MIN_VALUE so the first tick on a new level always runs.
		 */
		long lastTick = Long.MIN_VALUE;
		final HeldCore texture = new HeldCore();
		final HeldCore camera = new HeldCore();
		float randomU;
		float randomV;
	}

	public static final class Vacuum {
		public final Vec3 position;
		public final double start;
		public final double end;
		public final double force;
		/**
		 * Mutable lifetime, decremented by tick until the vacuum is removed.
		 */
		int ticks;
		Vacuum(DfcEffectsPayload payload) { this(payload.position, payload.amount, payload.first, payload.second, payload.third); }
		Vacuum(Vec3 position, int ticks, double start, double end, double force) {
			this.position = position; this.ticks = ticks; this.start = start; this.end = end; this.force = force;
		}
	}
}
