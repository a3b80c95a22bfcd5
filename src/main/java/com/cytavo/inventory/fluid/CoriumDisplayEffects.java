/*
 * Called with the corium block's level, position and random source. Each call may add one smoke
 * puff above an open top and one spark or flame on a randomly chosen open face.
 */
package com.cytavo.inventory.fluid;

import com.cytavo.particle.CursedParticles;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

/**
 * Client display effects of molten corium: smoke and sparks rising from every face open to air.
 * Balefire corium gives green balefire flames instead of lava sparks.
 */
public final class CoriumDisplayEffects {
	private CoriumDisplayEffects() {
	}

	public static void animate(Level level, BlockPos pos, RandomSource random, boolean balefire) {
		// Smoke rises only where the block above is air, one puff in three ticks.
		if (level.getBlockState(pos.above()).isAir() && random.nextInt(3) == 0) {
			double x = pos.getX() + random.nextDouble();
			double z = pos.getZ() + random.nextDouble();
			level.addParticle(ParticleTypes.LARGE_SMOKE, x, pos.getY() + 1.05, z, 0, 0.05, 0);
		}
		// One face is picked per tick; a covered face shows nothing.
		Direction face = Direction.values()[random.nextInt(Direction.values().length)];
		// DOWN never emits. With every face open, a call emits here with odds of 5/6 × 1/5 = 1/6,
		// or 5/12 for balefire.
		if (face == Direction.DOWN || !level.getBlockState(pos.relative(face)).isAir() || random.nextInt(balefire ? 2 : 5) != 0)
			return;
		// On the EAST face stepX is 1, so x sits at pos + 1.05, just outside the block; faces
		// along z get a random x inside the block instead.
		double x = pos.getX() + 0.5 + face.getStepX() * 0.55 + (face.getStepX() == 0 ? random.nextDouble() - 0.5 : 0);
		// The top face places particles just above the surface, and side faces at a random height.
		double y = pos.getY() + (face == Direction.UP ? 1.05 : random.nextDouble());
		double z = pos.getZ() + 0.5 + face.getStepZ() * 0.55 + (face.getStepZ() == 0 ? random.nextDouble() - 0.5 : 0);
		if (balefire) {
			level.addParticle(CursedParticles.BALEFIRE.get(), x, y, z, 0, 0, 0);
			if (random.nextInt(4) == 0)
				level.addParticle(CursedParticles.BALEFIRE_LAVA.get(), x, y, z, 0, 0, 0);
		} else {
			level.addParticle(ParticleTypes.LAVA, x, y, z, 0, 0, 0);
		}
	}
}
