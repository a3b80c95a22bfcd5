/*
 * A cursed lava spark that uses the shared CursedLavaParticle motion with a smoke trail, its own
 * render group and the default cursed particle model.
 */
package com.cytavo.particle;

import com.cytavo.client.render.CursedParticleRenderers;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;

public final class BalefireLavaParticle extends CursedLavaParticle {
	public static final ParticleRenderType GROUP = new ParticleRenderType("cytavo:balefire_lava", "LBL");

	public BalefireLavaParticle(ClientLevel level, double x, double y, double z) {
		// Every trail particle this spark spawns is vanilla smoke.
		super(level, x, y, z, net.minecraft.core.particles.ParticleTypes.SMOKE);
	}

	@Override
	public ParticleRenderType getGroup() { return GROUP; }

	@Override
	protected dev.engine_room.flywheel.api.model.Model retainedModel() { return CursedParticleRenderers.model(); }
}
