/*
 * Casts rays from the explosion centre toward every cell on the surface of a cube grid ray cells
 * wide, each ray with random starting power. It collects the positions whose blocks the explosion
 * agrees to destroy. Each 0.3-block step costs power for travel, and solid blocks also cost their
 * resistance; air and water cost only travel. The set holds each position once, however many rays
 * reach it.
 */
package com.cytavo.explosion;

import com.hbm.explosion.vanillant.ComposableExplosion;
import com.cytavo.inventory.fluid.CoriumReactions;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Picks the blocks of a steam explosion. Rays start from the surface of a ray^3 grid, like a
 * vanilla blast, but the water the blast flashes to steam carries them on instead of stopping them,
 * and a ray ends at an unloaded chunk instead of loading it.
 */
public final class SteamBlastAllocator implements ComposableExplosion.BlockSelector {
	private final int ray;

	/**
	 * ray is the grid edge; it needs at least 2 so every shell cell has a direction.
	 */
	public SteamBlastAllocator(int ray) {
		this.ray = ray;
	}

	@Override
	public Set<BlockPos> select(ComposableExplosion explosion, ServerLevel level, double x, double y, double z, float size) {
		HashSet<BlockPos> affected = new HashSet<>();
		RandomSource random = level.getRandom();
		// Grid indices 0 to ray - 1 map to -1 to 1 on each axis; with ray = 2 the eight corners
		// point along the cube's diagonals.
		float last = ray - 1;
		for (int i = 0; i < ray; i++)
			for (int j = 0; j < ray; j++)
				for (int k = 0; k < ray; k++) {
					// Only the outer shell of the grid casts rays: ray = 32 gives 32^3 - 30^3 = 5768.
					if (i != 0 && i != ray - 1 && j != 0 && j != ray - 1 && k != 0 && k != ray - 1) continue;
					double dx = i / last * 2.0f - 1.0f;
					double dy = j / last * 2.0f - 1.0f;
					double dz = k / last * 2.0f - 1.0f;
					// Normalising turns each grid point into a unit direction, so rays toward
					// corners and toward faces advance at the same speed.
					double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
					dx /= distance;
					dy /= distance;
					dz /= distance;
					// Starting power is 0.7 to 1.3 times the size.
					float power = size * (0.7f + random.nextFloat() * 0.6f);
					double px = x;
					double py = y;
					double pz = z;
					float step = 0.3f;
					while (power > 0.0f) {
						BlockPos pos = BlockPos.containing(px, py, pz);
						BlockState state = CoriumReactions.loaded(level, pos);
						// Outside the build height or in an unloaded chunk the ray ends.
						if (state == null) break;
						// Plain water is flashed to steam: it costs the ray nothing and is left in place.
						if (!state.isAir() && !state.is(Blocks.WATER)) {
							// Example: a block with resistance 6 costs (6 + 0.3) × 0.3 = 1.89
							// power, on top of the 0.225 every step loses.
							power -= (explosion.resistance(level, pos, state) + 0.3f) * step;
							// A block is added only if the ray still has power left after paying
							// for it.
							if (power > 0.0f && explosion.shouldExplodeBlock(level, pos, state, power))
								affected.add(pos);
						}
						px += dx * step;
						py += dy * step;
						pz += dz * step;
						power -= step * 0.75f;
					}
				}
		return affected;
	}
}
