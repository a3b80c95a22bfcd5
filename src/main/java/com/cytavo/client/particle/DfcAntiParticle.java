/*
 * A short-lived antimatter cloud particle with two modes chosen by its factory. Spiral particles
 * are re-placed each tick on a widening spiral around the origin, at the terrain's top surface.
 * Radial particles drift on their starting horizontal velocity as it decays. Both modes share the
 * fade and the 50-tick removal in tick. Both render through the cloud group and model named by
 * DfcQuadParticle.
 */
package com.cytavo.client.particle;

import com.hbm.client.particle.QuadParticleVisual;
import com.hbm.client.particle.VisualParticle;
import com.hbm.particle.LegacyMoveParticle;
import com.hbm.particle.QuadParticle;
import com.cytavo.client.render.DfcParticleRenderers;

import dev.engine_room.flywheel.api.visual.EffectVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.api.visualization.VisualizationManager;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.util.ARGB;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Antimatter cloud particle with two motions: a spiral that winds outward
 * around the origin along the terrain surface, or a radial drift that slows
 * down. Both fade out after ten ticks and die at fifty.
 */
public final class DfcAntiParticle extends LegacyMoveParticle implements QuadParticle, VisualParticle {
	/**
	 * Spiral centre; only its x and z steer the spiral, since y comes from the heightmap.
	 */
	private final Vec3 origin;
	private final boolean spiral;
	/** degrees */
	private int angle;
	/**
	 * Spiral radius in units of four blocks, grown on each spiral step.
	 */
	private double distance = 1;
	private float alpha = 1;

	private @Nullable VisualizationManager manager;

	private DfcAntiParticle(ClientLevel level, Vec3 origin, boolean spiral, int angle, float xd, float zd) {
		super(level, origin.x, origin.y, origin.z);
		this.origin = origin;
		this.spiral = spiral;
		this.angle = angle;
		this.xd = xd;
		yd = 0;
		this.zd = zd;
		hasPhysics = false;
		lifetime = 50;
		// Setting the previous position too keeps the first frame from interpolating from the
		// origin out to the spiral.
		if (spiral) {
			// place on the spiral before the first frame
			moveSpiral();
			xo = x;
			yo = y;
			zo = z;
		}
	}

	/** A particle climbing the spiral from the given start angle. */
	public static DfcAntiParticle spiral(ClientLevel level, Vec3 origin, int angle) {
		return new DfcAntiParticle(level, origin, true, angle, 0, 0);
	}

	/** A particle drifting outward with the given horizontal velocity. */
	public static DfcAntiParticle radial(ClientLevel level, Vec3 origin, float xd, float zd) {
		return new DfcAntiParticle(level, origin, false, 0, xd, zd);
	}

	private void moveSpiral() {
		// Growth slows as distance rises: 1 becomes 3, then about 4.36, then about 5.56.
		distance += 2.0 / Math.pow(distance, 0.35);
		// The step is 20 degrees at age 0, 10 at age 3, 4 at age 24 and 2 from age 25 on; age is
		// still 0 in both the constructor and the first tick, so the first two steps are 20 each.
		angle += (int)(10 / Math.pow(age + 1, 0.5)) * 2;
		double theta = angle / 180.0 * Math.PI;
		// The radius is distance * 4, so the first placement sits 12 blocks from the origin.
		double px = origin.x + Math.cos(theta) * distance * 4;
		double pz = origin.z + Math.sin(theta) * distance * 4;
		// unloaded chunks end the particle
		int xp = (int)px;
		int zp = (int)pz;
		if (!level.hasChunk(xp >> 4, zp >> 4)) {
			remove();
			// Returning here skips setPos, so the particle keeps its last position.
			return;
		}
		// Y is the MOTION_BLOCKING height at the truncated column, placing the particle on the
		// terrain surface.
		setPos(px, level.getHeight(Heightmap.Types.MOTION_BLOCKING, xp, zp), pz);
	}

	@Override
	public void tick() {
		xo = x;
		yo = y;
		zo = z;
		if (spiral) {
			moveSpiral();
		} else {
			// Each axis keeps 90 to 100 percent of its speed per tick; yd starts at 0 and stays
			// there.
			xd *= random.nextFloat() * 0.1 + 0.9;
			yd *= random.nextFloat() * 0.1 + 0.9;
			zd *= random.nextFloat() * 0.1 + 0.9;
			move(xd, yd, zd);
		}
		if (age >= 10)
			alpha = (float)Math.pow(1 - Math.min((age - 10) / 40f, 1), 2);
		if (++age >= 50) remove();
	}

	@Override
	public ParticleRenderType getGroup() { return DfcQuadParticle.CLOUD; }

	@Override public double interpX(float partialTick) { return xo + (x - xo) * partialTick; }
	@Override public double interpY(float partialTick) { return yo + (y - yo) * partialTick; }
	@Override public double interpZ(float partialTick) { return zo + (z - zo) * partialTick; }

	/**
	 * Spiral clouds are drawn twice the size of radial ones.
	 */
	@Override public float size(float partialTick) { return spiral ? 2 : 1; }
	@Override public int argb(float partialTick) {
		// Full red, green 0.149, no blue, with the alpha set in tick.
		return ARGB.colorFromFloat(alpha, 1, 0.149f, 0);
	}
	@Override public int light(float partialTick) { return getLightCoords(partialTick); }

	@Override public ClientLevel level() { return level; }
	@Override public @Nullable VisualizationManager visualManager() { return manager; }
	@Override public void visualManager(@Nullable VisualizationManager value) { manager = value; }

	@Override
	public EffectVisual<?> visualize(VisualizationContext context, float partialTick) {
		return new QuadParticleVisual(context, this, DfcParticleRenderers.model(DfcQuadParticle.Kind.CLOUD), partialTick);
	}
}
