/*
 * An ash particle that uses the shared AshesParticle behaviour with its own texture, a slightly
 * raised resting height and a separate render group. It draws through AshesVisual using a falling
 * model and a settled model.
 */
package com.cytavo.particle;

import com.hbm.client.particle.AshesVisual;
import com.hbm.particle.AshesParticle;

import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.api.visual.EffectVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.resources.Identifier;

public final class EndothermicAshesParticle extends AshesParticle {
	public static final Identifier TEXTURE = Identifier.parse("cytavo:textures/particle/particle_base.png");
	public static final ParticleRenderType GROUP = new ParticleRenderType("cytavo:endothermic_ashes", "HAS");

	/**
	 * Both models are built once when the class loads, and the settled model is derived from the
	 * falling one.
	 */
	private static final Model FALLING = AshesVisual.fallingModel(TEXTURE);
	private static final Model SETTLED = AshesVisual.settledModel(FALLING);

	public EndothermicAshesParticle(
			ClientLevel level,
			double x,
			double y,
			double z,
			float scale
	) {
		super(level, x, y, z, scale);
	}

	@Override
	public float settledY(float groundY) { return (float)(groundY + 0.05); }

	@Override
	public ParticleRenderType getGroup() { return GROUP; }

	@Override
	public EffectVisual<?> visualize(VisualizationContext context, float deltaTicks) {
		// A new visual is created for each call, but it reuses the same two shared models.
		return new AshesVisual(context, this, deltaTicks, FALLING, SETTLED);
	}
}
