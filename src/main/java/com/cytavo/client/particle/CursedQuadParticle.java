/*
 * Common base for Flywheel-rendered quad particles. Subclasses set scale, lifetime and motion and
 * name their kind's shared model, while this class fixes how size, colour, light, interpolation
 * and the visual are produced. The visualization manager handed in by the visual system is stored
 * per particle and returned on request.
 */
package com.cytavo.client.particle;

import com.hbm.client.particle.QuadParticleVisual;
import com.hbm.client.particle.VisualParticle;
import com.hbm.particle.LegacyMoveParticle;
import com.hbm.particle.QuadParticle;

import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.api.visual.EffectVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.api.visualization.VisualizationManager;

import net.minecraft.client.multiplayer.ClientLevel;

import org.jspecify.annotations.Nullable;

/**
 * Shared base for quad particles rendered through Flywheel with one retained
 * model per particle kind.
 */
public abstract class CursedQuadParticle extends LegacyMoveParticle implements QuadParticle, VisualParticle {
	/**
	 * Peak size, set by subclasses; size shrinks from it over the lifetime.
	 */
	protected float scale;

	private @Nullable VisualizationManager manager;

	protected CursedQuadParticle(ClientLevel level, double x, double y, double z) {
		super(level, x, y, z);
	}

	/** The particle's kind's one retained model — every instance shares it. */
	protected abstract Model retainedModel();

	@Override public final float size(float partialTick) {
		float p = (age + partialTick) / lifetime;
		// Shrinks quadratically to half: p = 0.5 gives 0.875 * scale, the end gives 0.5 * scale;
		// lifetime must be above zero first, since p divides by it.
		return scale * (1 - p * p * 0.5F);
	}

	/**
	 * Opaque white for every particle and every frame.
	 */
	@Override public final int argb(float partialTick) { return 0xFFFFFFFF; }
	@Override public final int light(float partialTick) { return getLightCoords(partialTick); }

	/**
	 * Linear blend from the position held at the previous tick toward the current one.
	 */
	@Override public final double interpX(float partialTick) { return xo + (x - xo) * partialTick; }
	@Override public final double interpY(float partialTick) { return yo + (y - yo) * partialTick; }
	@Override public final double interpZ(float partialTick) { return zo + (z - zo) * partialTick; }

	@Override public final ClientLevel level() { return level; }
	@Override public final @Nullable VisualizationManager visualManager() { return manager; }
	@Override public final void visualManager(@Nullable VisualizationManager value) { manager = value; }

	@Override
	public final EffectVisual<?> visualize(VisualizationContext context, float partialTick) {
		return new QuadParticleVisual(context, this, retainedModel(), partialTick);
	}
}
