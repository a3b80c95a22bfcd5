/*
 * A red glow particle that drifts with decaying velocity while stepping down through eight texture
 * frames across its life. `tick` moves it and sets the frame. The u, colour and size hooks read
 * that state, and `visualize` hands it to a `QuadParticleVisual` with the laser model.
 */
package com.cytavo.client.particle;

import com.hbm.client.particle.QuadParticleVisual;
import com.hbm.client.particle.VisualParticle;
import com.hbm.particle.LegacyMoveParticle;
import com.cytavo.client.AnimatedUvParticle;
import com.cytavo.client.render.LaserRenderers;

import dev.engine_room.flywheel.api.visual.EffectVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.api.visualization.VisualizationManager;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class LaserGlowParticle extends LegacyMoveParticle implements AnimatedUvParticle, VisualParticle {

	public static final ParticleRenderType GROUP = new ParticleRenderType("cytavo:laser_glow", "LLG");

	private final float scale;
	private int frame;

	private @Nullable VisualizationManager manager;

	public LaserGlowParticle(ClientLevel level, Vec3 pos, Vec3 velocity) {
		super(level, pos.x, pos.y, pos.z);
		// Random factor in [0.5, 1) times 0.375, so scale lies in [0.1875, 0.375).
		this.scale = (random.nextFloat() * 0.5F + 0.5F) * 2.0F * 0.75F * 0.5F;
		// 8 divided by a value in [0.2, 1.0) gives just over 8 up to 40, then halved. For example
		// a random 0 gives 40 → 20 ticks, and a random near 1 gives 8 → 4, so lifetime is never
		// below 4.
		this.lifetime = (int) ((int) (8.0 / (random.nextDouble() * 0.8 + 0.2)) * 0.5F);
		this.xd = velocity.x;
		this.yd = velocity.y;
		this.zd = velocity.z;
	}

	@Override
	public void tick() {
		xo = x;
		yo = y;
		zo = z;
		// The old age is compared before incrementing, so the removal tick still runs the rest of
		// this method.
		if (age++ >= lifetime) remove();
		// Counts down from 7. With lifetime 8, age 1 → 6 and age 8 → -1; a negative frame marks
		// the particle as finished.
		frame = 7 - age * 8 / lifetime;
		move(xd, yd, zd);
		// No vertical movement this tick (landed or flat), so horizontal speed gets a 10% push
		// before the drag below.
		if (y == yo) {
			xd *= 1.1;
			zd *= 1.1;
		}
		xd *= 0.96f;
		yd *= 0.96f;
		zd *= 0.96f;
		if (onGround) {
			xd *= 0.7f;
			zd *= 0.7f;
		}
	}

	@Override
	public ParticleRenderType getGroup() {
		return GROUP;
	}

	@Override
	public float size(float partialTick) {
		// Grows from 0 to full size over the first 1/32 of life. With lifetime 20, full size is
		// reached at age 0.625.
		return 0.1f * scale * Math.clamp(((age + partialTick) / lifetime) * 32.0f, 0, 1);
	}

	@Override
	public int argb(float partialTick) {
		// After the last frame the colour is fully transparent.
		return frame < 0 ? 0 : 0xFFFF0000;
	}

	@Override
	public int light(float partialTick) {
		return 255;
	}

	@Override
	public float u0() {
		// Frame f maps to u from f/8 to f/8 + 0.124875. For example, frame 3 gives 0.375 to
		// 0.499875.
		return Math.max(frame, 0) / 8f;
	}

	@Override
	public float u1() {
		return (Math.max(frame, 0) / 16f + 0.0624375f) * 2;
	}

	@Override
	public float v1() {
		return 0.999f;
	}

	@Override
	public double interpX(float partialTick) {
		return xo + (x - xo) * partialTick;
	}

	@Override
	public double interpY(float partialTick) {
		return yo + (y - yo) * partialTick;
	}

	@Override
	public double interpZ(float partialTick) {
		return zo + (z - zo) * partialTick;
	}

	@Override
	public ClientLevel level() {
		return level;
	}

	@Override
	public @Nullable VisualizationManager visualManager() {
		return manager;
	}

	@Override
	public void visualManager(@Nullable VisualizationManager value) {
		this.manager = value;
	}

	@Override
	public EffectVisual<?> visualize(VisualizationContext context, float partialTick) {
		return new QuadParticleVisual(context, this, LaserRenderers.model(), partialTick);
	}
}
