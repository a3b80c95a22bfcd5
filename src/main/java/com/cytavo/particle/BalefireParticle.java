/*
 * A short-lived, non-colliding balefire quad particle with a jittered start, a random size and a
 * random lifetime, drawn with the balefire model.
 */
package com.cytavo.particle;

import com.cytavo.client.particle.CursedQuadParticle;
import com.cytavo.client.render.CursedParticleRenderers;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;

public final class BalefireParticle extends CursedQuadParticle {
	public static final ParticleRenderType GROUP = new ParticleRenderType("cytavo:balefire", "LBF");

	public BalefireParticle(ClientLevel level, double x, double y, double z) {
		super(level, x, y, z);
		// sizeRand lies in [1, 2), so scale ends up between 0.08 and 0.16.
		float sizeRand = ((this.random.nextFloat()*0.5F)+0.5F) * 2F;
		// Each axis is jittered by the difference of two random floats times 0.05, an offset
		// between -0.05 and 0.05.
		this.setPos(x + (this.random.nextFloat() - this.random.nextFloat()) * 0.05F, y + (this.random.nextFloat() - this.random.nextFloat()) * 0.05F, z + (this.random.nextFloat() - this.random.nextFloat()) * 0.05F);
		this.scale = sizeRand * 0.08F;
		// The divisor lies in [0.2, 1.0), so the lifetime runs from 12 ticks (divisor near 1: 8 +
		// 4) up to 44 ticks (divisor 0.2: 40 + 4).
		this.lifetime = (int)(8.0 / (this.random.nextDouble()*0.8 + 0.2)) + 4;
		this.hasPhysics = false;
	}

	@Override
	public ParticleRenderType getGroup() { return GROUP; }

	@Override
	protected dev.engine_room.flywheel.api.model.Model retainedModel() { return CursedParticleRenderers.balefireModel(); }
}
