/*
 * A client smoke puff that lives 40 ticks. At spawn it gets a small random upward push and
 * horizontal jitter. Each tick it rises toward a steady speed, grows at an accelerating rate,
 * steps back through four sheet frames and fades. tick updates the state that the rendering
 * getters read, and interpX/Y/Z blend between the position saved at the start of the tick and the
 * one after move.
 */
package com.cytavo.client.particle;

import com.hbm.client.particle.QuadParticleVisual;
import com.hbm.client.particle.VisualParticle;
import com.hbm.particle.LegacyMoveParticle;
import com.cytavo.client.AnimatedUvParticle;
import com.cytavo.client.render.FabricationRenderers;

import dev.engine_room.flywheel.api.visual.EffectVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.api.visualization.VisualizationManager;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Arc smoke — an animated puff that rises, swells and fades over 40 ticks.
 */
public final class ArcSmokeParticle extends LegacyMoveParticle implements AnimatedUvParticle, VisualParticle {
	public static final ParticleRenderType GROUP = new ParticleRenderType("cytavo:arc_smoke", "LAS");

	private float scale = 0.5F;
	private float increase = 0.05F;
	private float alpha = 0.5F;
	private final float angle;
	private int frame;

	private @Nullable VisualizationManager manager;

	public ArcSmokeParticle(ClientLevel level, Vec3 pos) {
		super(level, pos.x, pos.y, pos.z);
		lifetime = 40;
		hasPhysics = false;
		// a random direction; only its vertical share lifts the puff
		double x = (random.nextDouble() * 2 - 1) * 0.4000000059604645;
		double y = (random.nextDouble() * 2 - 1) * 0.4000000059604645;
		double z = (random.nextDouble() * 2 - 1) * 0.4000000059604645;
		float factor = (float)(random.nextDouble() + random.nextDouble() + 1) * 0.15F;
		float length = (float)Math.sqrt(x * x + y * y + z * z);
		// With y/length = 1 and factor 0.3 this gives (0.12 + 0.1) * 0.1 = 0.022; y/length = -1
		// with factor 0.45 gives -0.008, so a puff can start sinking.
		yd = (y / length * factor * 0.4000000059604645 + 0.10000000149011612) * 0.10000000149011612;
		// small horizontal jitter
		RandomSource rng = level.getRandom();
		// Gaussian noise scaled by 1/80, a spread of 0.0125 per tick.
		xd = rng.nextGaussian() / 20 * 0.25;
		zd = rng.nextGaussian() / 20 * 0.25;
		angle = rng.nextFloat() * 360;
	}

	@Override
	public void tick() {
		xo = x;
		yo = y;
		zo = z;
		// Add then damp: yd settles where (yd + 0.015) * 0.8 = yd, i.e. 0.06 per tick.
		yd += 0.015;
		yd *= 0.8;
		increase += 0.005F;
		scale += increase;
		// Integer division: ages 0 to 9 give frame 7, 10 to 19 frame 6, down to frame 4 at 30 to
		// 39; age is read before the increment below.
		frame = 7 - age * 4 / lifetime;
		move(xd, yd, zd);
		// Quadratic fade from 0.5; at age 39 alpha is about 0.025, just before removal at 40.
		alpha = 0.5F - 0.5F * (float)Math.pow((double)age / lifetime, 2);
		if (++age >= lifetime) remove();
	}

	@Override
	public ParticleRenderType getGroup() { return GROUP; }

	@Override public float size(float partialTick) {
		// The clamp reaches 1 once age + partialTick hits 1.25, so the puff pops in over about one
		// tick and then scales only with scale.
		return 0.1F * scale * Math.clamp((age + partialTick) / lifetime * 32, 0, 1);
	}
	@Override public int argb(float partialTick) {
		// Colour channels are premultiplied by alpha: at alpha 0.5 this packs A 127, R 102, G 117,
		// B 121, and since alpha never exceeds 0.5 the top byte never sets the sign bit.
		return (int)(alpha * 0xFF) << 24
				| (int)(0.8F * alpha * 0xFF) << 16
				| (int)(0.925F * alpha * 0xFF) << 8
				| (int)(0.95F * alpha * 0xFF);
	}
	@Override public float spin(float partialTick) { return (float)Math.toDegrees(angle); }
	@Override public int light(float partialTick) { return getLightCoords(partialTick); }

	// the current animation frame's column on the sheet
	@Override public float u0() { return frame / 8f; }
	/**
	 * Equals frame / 8 + 0.124875, just short of the next column's start at frame / 8 + 0.125.
	 */
	@Override public float u1() { return (frame / 16f + 0.0624375f) * 2; }
	@Override public float v1() { return 0.999f; }

	@Override public double interpX(float partialTick) { return xo + (x - xo) * partialTick; }
	@Override public double interpY(float partialTick) { return yo + (y - yo) * partialTick; }
	@Override public double interpZ(float partialTick) { return zo + (z - zo) * partialTick; }

	@Override public ClientLevel level() { return level; }
	@Override public @Nullable VisualizationManager visualManager() { return manager; }
	@Override public void visualManager(@Nullable VisualizationManager value) { manager = value; }

	@Override
	public EffectVisual<?> visualize(VisualizationContext context, float partialTick) {
		return new QuadParticleVisual(context, this, FabricationRenderers.smokeModel(), partialTick);
	}
}
