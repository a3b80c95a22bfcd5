/*
 * Builds one PWRPressureParticles from the blast centre and size, feeds it every position in the
 * explosion's block snapshot, and calls flush once after all of them are added.
 */
package com.cytavo.explosion;

import com.hbm.explosion.vanillant.BlastEffect;
import com.hbm.explosion.vanillant.ComposableExplosion;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * Sends the blast particles of a steam explosion: one burst at the centre, then a sample from every
 * block the blast selected, to the players in range.
 */
public final class SteamExplosionEffects implements BlastEffect {
	@Override
	public void apply(ComposableExplosion explosion, ServerLevel level, double x, double y, double z, float size) {
		PWRPressureParticles particles = new PWRPressureParticles(level, new Vec3(x, y, z), size);
		for (BlockPos pos : explosion.getBlockSnapshot()) particles.cell(pos, size);
		particles.flush();
	}
}
