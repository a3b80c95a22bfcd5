/*
 * Builds an immutable picture of one DFC core frame from the state the core entity exposes through
 * its DfcCore accessors. extract either returns early with only the standby sparks or gathers the
 * core's draws (the orb, five shells, a type-specific extra, and the instability ring), the flare
 * pose, and one entry per packed component position: a beam for an absorber, otherwise a lightning
 * tube. The level's game time, falling back to the wall-clock ticks, drives the per-tick random
 * picks. The millisecond clock drives the texture scroll. The constructor copies every list, so a
 * finished snapshot cannot change.
 */
package com.cytavo.client.render;

import com.hbm.blockentity.machine.dfc.DfcChamberBlockEntity;
import com.hbm.util.GameTime;
import com.cytavo.blockentity.machine.dfc.DfcAbsorber;
import com.cytavo.blockentity.machine.dfc.DfcCore;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.ARGB;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/**
 * What the DFC core draws in one frame, computed from its synced state. A cold core (below 100
 * degrees or without catalysts) shows only the standby sparks. A hot one shows an opaque orb in
 * its colour inside five glow shells, a flare of spikes, the instability ring in its final phase,
 * fusion lightning from every component that feeds it, and a beam to every absorber that draws
 * from it. Poses are relative to the core's block origin.
 */
public final class DfcCoreSnapshot {
	/**
	 * As extract assigns them: OPAQUE_CULL for the orb, ADDITIVE_CULL for the shells, ADDITIVE for
	 * both rings and PREMULTIPLIED for the type-0 void.
	 */
	public enum Material {OPAQUE_CULL, ADDITIVE_CULL, ADDITIVE, PREMULTIPLIED}

	/**
	 * One mesh (a name of DfcCoreMeshes.MESHES), one of its groups or all of them (part null),
	 * posed and tinted in ARGB.
	 */
	public record Draw(String mesh, @Nullable String part, Matrix4f pose, int color, Material material) {
		public float r() { return ARGB.redFloat(color); }
		public float g() { return ARGB.greenFloat(color); }
		public float b() { return ARGB.blueFloat(color); }
		/**
		 * Alpha comes straight from the top byte; the unsigned shift keeps it in 0 to 255 even
		 * with the top bit set, so 0x80 gives 128/255, about 0.502.
		 */
		public float a() { return (color >>> 24) / 255F; }
	}

	/**
	 * One fusion lightning: a tube from its pose's origin along -Z over distance, its radius
	 * easing from start to end; scroll moves its texture along the length.
	 */
	public record Tube(Matrix4f pose, double distance, double startRadius, double endRadius, float scroll) {}

	/**
	 * Kept in the order extract adds them: orb, shells, the type's extra draw, then the
	 * instability ring.
	 */
	public final List<Draw> draws;
	/// Pose of the spike flare, or null when none is drawn.
	public final @Nullable Matrix4f flare;
	/// The core's current RGB.
	public final int color;
	public final List<Tube> tubes;
	/// Whether the standby sparks are drawn.
	public final boolean sparks;
	/// Wall clock in steps of 50 ms; the sparks re-seed from it.
	public final long ticks;
	public final List<DfcComponentSnapshot.Beam> beams;

	/**
	 * Only extract builds a snapshot.
	 */
	private DfcCoreSnapshot(List<Draw> draws, @Nullable Matrix4f flare, int color, List<Tube> tubes, boolean sparks, long ticks,
			List<DfcComponentSnapshot.Beam> beams) {
		// List.copyOf gives unmodifiable copies, so the ArrayLists extract filled cannot change
		// the snapshot afterwards; it also rejects null elements.
		this.draws = List.copyOf(draws);
		this.flare = flare;
		this.color = color;
		this.tubes = List.copyOf(tubes);
		this.sparks = sparks;
		this.ticks = ticks;
		this.beams = List.copyOf(beams);
	}

	public static DfcCoreSnapshot extract(DfcChamberBlockEntity entity, float partial) {
		DfcCore core = (DfcCore) entity;
		Level level = entity.getLevel();
		long millis = GameTime.millis();
		// For example, 1234 ms gives tick 24.
		long ticks = millis / 50;
		// The mask drops any alpha, so color is pure RGB; each draw ORs in its own alpha.
		int color = entity.color & 0xFFFFFF;
		double temperature = core.dfc$temperature();
		// A cold core returns no draws, flare, tubes or beams, only sparks, and never reads its
		// components.
		if (temperature < 100 || !core.dfc$hasCatalysts())
			return new DfcCoreSnapshot(List.of(), null, color, List.of(), true, ticks, List.of());
		// Without a level, the wall-clock ticks stand in for game time in the per-tick random
		// picks and the beam phase.
		long gameTime = level == null ? ticks : level.getGameTime();
		int type = core.dfc$coreType();
		double collapsing = core.dfc$collapsing();
		// The orb grows with the logarithm of the temperature: 100 gives 1, 10 000 gives 2, and it
		// stops at 4.
		float size = (float) Math.clamp(1 + Math.log10(temperature / 100) * 0.5, 1, 4);
		// A collapsing core quivers: the render random's float (upper half of branch 2) jitters the
		// size by up to a fifth of the collapse.
		long jitter = core.dfc$renderRandom(gameTime, 2);
		// The collapse factor is capped at 1, so collapse values above 1 jitter no more than 1
		// does. For temperature 1000, size is 1 + log10(10) * 0.5 = 1.5, and the cap of 4 is
		// reached at 10^8.
		if (collapsing > 0)
			size *= (float) (1 + Float.intBitsToFloat((int) (jitter >>> 32)) * Math.min(collapsing, 1) * 0.2);
		List<Draw> draws = new ArrayList<>();
		Matrix4f flare = null;
		// A glitch core vanishes for one tick in fifty.
		boolean blink = type == 3 && core.dfc$renderRandom(gameTime, -2) == 1;
		if (!blink) {
			// The eye of harmony turns with its angle; every other core keeps it at 0.
			Matrix4f center = new Matrix4f().translation(0.5F, 0.5F, 0.5F).rotateY((float) Math.toRadians(core.dfc$angle()));
			// The orb is always fully opaque, whatever the alpha of the entity's colour.
			draws.add(new Draw("sphere_uv", null, new Matrix4f(center).scale(0.5F * size), 0xFF000000 | color, Material.OPAQUE_CULL));
			// Collapsing, glitch and thingy cores wear deformed shells, one of ten variants per
			// shell, picked from the five packed digits of the render random (branch 3 for the
			// glitch core, 2 otherwise) and so changing once per tick.
			boolean deformed = collapsing > 0 || type == 3 || type == 4;
			long digits = type == 3 ? core.dfc$renderRandom(gameTime, 3) : jitter;
			for (int shell = 0; shell < 5; shell++) {
				// Each shell reads its own four-bit group, from bits 0-3 for shell 0 to bits 16-19
				// for shell 4.
				String mesh = deformed ? "deformed_" + (digits >>> shell * 4 & 15) : "sphere_uv";
				// Shells at 0.6 to 1.0 of the size, each adding a tenth of the colour.
				draws.add(new Draw(mesh, null, new Matrix4f(center).scale((shell + 6) * 0.1F * size), 25 << 24 | color, Material.ADDITIVE_CULL));
			}
			// The singularity core carries a black void that darkens what lies behind. It is the one
			// draw Flywheel cannot blend, so the native renderer keeps drawing type-0 cores (see
			// DfcRenderers.registerRetained).
			if (type == 0)
				draws.add(new Draw("sphere_ruv", null, new Matrix4f(center).scale(0.45F * size), 0xFF000000, Material.PREMULTIPLIED));
			// The wormhole's mouth: a ring on edge, turning with the ring angle.
			if (type == 1)
				draws.add(new Draw("instability_ring", null, new Matrix4f(center).rotateX((float) Math.PI / 2)
						.rotateZ((float) Math.toRadians(core.dfc$ringAngle())).scale(size), 0x80000000 | color, Material.ADDITIVE));
			// Set only when the core is not blinking, so a blinking glitch core has a null flare
			// but still gets its ring, tubes and beams.
			flare = new Matrix4f().translation(0.5F, 0.5F, 0.5F).scale(0.1F * size);
		}
		// The instability ring fades in over the final phase and spins up as the core collapses.
		float ringAlpha = core.dfc$ringAlpha();
		// The alpha is truncated to a byte, so 0.5 gives 127.
		if (ringAlpha > 0)
			draws.add(new Draw("instability_ring", null, new Matrix4f().translation(0.5F, 0.5F, 0.5F)
					.rotateY((float) Math.toRadians(core.dfc$ringAngle())).scale(2 * size),
					(int) (ringAlpha * 255) << 24 | color, Material.ADDITIVE));
		List<Tube> tubes = new ArrayList<>();
		List<DfcComponentSnapshot.Beam> beams = new ArrayList<>();
		long[] components = core.dfc$renderComponents();
		BlockPos origin = entity.getBlockPos();
		Vec3 middle = Vec3.atCenterOf(origin);
		// The lightning texture crawls one length toward the core every second.
		float scroll = -(millis % 1000L) / 1000F;
		// A null component array draws no tubes or beams.
		for (long packed : components == null ? new long[0] : components) {
			BlockPos position = BlockPos.of(packed);
			// Without a level every component is null and so gets lightning rather than a beam.
			BlockEntity component = level == null ? null : level.getBlockEntity(position);
			Vec3 offset = Vec3.atCenterOf(position).subtract(middle);
			double distance = offset.length();
			// Skips a component at the core's own position, whose zero offset has no direction.
			if (distance <= 0) continue;
			if (component instanceof DfcAbsorber absorber) {
				// The beam to an absorber thickens with what the absorber takes in and its level.
				double multiplier = absorber.dfc$renderMultiplier(absorber.dfc$received());
				// An absorber with a non-positive multiplier gets neither a beam nor lightning.
				if (multiplier <= 0) continue;
				// The angle value advances 15 per game tick and wraps at 360. The count gives two
				// per block of distance, at least one, so 3.5 blocks gives 7. Both widths scale
				// with the multiplier.
				beams.add(new DfcComponentSnapshot.Beam(new Matrix4f().translation(0.5F, 0.5F, 0.5F), offset,
						DfcBeamPath.Wave.SPIRAL, (int) (gameTime * 15 % 360), Math.max(1, (int) (distance * 2)),
						(float) (0.25 * multiplier), 2, (float) (0.5 * multiplier), color, 0xFFFFFF));
			} else {
				// Lightning starts thin at the feeding component and widens toward the core.
				Vector3f toCore = new Vector3f((float) -offset.x, (float) -offset.y, (float) -offset.z);
				// A straight up or down offset would be parallel to a Y up vector, so X is used
				// then.
				Vector3f up = Math.abs(offset.x) < 1e-6 && Math.abs(offset.z) < 1e-6 ? new Vector3f(1, 0, 0) : new Vector3f(0, 1, 0);
				// rotateTowards turns +Z onto its direction, so it is given the way away from the
				// core and the tube's -Z then points at it.
				Matrix4f pose = new Matrix4f()
						.translation((float) offset.x + 0.5F, (float) offset.y + 0.5F, (float) offset.z + 0.5F)
						.rotateTowards(toCore.negate(), up);
				// The radius runs from 0.05 at the component to a quarter of the orb size at the
				// core.
				tubes.add(new Tube(pose, distance, 0.05, 0.25 * size, scroll));
			}
		}
		// A hot core never draws the standby sparks.
		return new DfcCoreSnapshot(draws, flare, color, tubes, false, ticks, beams);
	}
}
