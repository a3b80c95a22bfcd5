/*
 * Runs each scheduled tick of a balefire block, which reschedules itself 30 to 64 ticks ahead,
 * ages, burns out and spreads much as vanilla fire does. The private helpers read nearby states
 * through read(); a null read counts as neither flammable nor ignitable. A balefire standing on
 * BALEONITE skips every burnout check. tick() and its helpers share one mutable neighbor position,
 * and each use resets it with setWithOffset before reading.
 */
package com.cytavo.blocks.bomb;

import com.hbm.blocks.bomb.BalefireBlock;
import com.hbm.blocks.multiblock.MultiblockCoreBlock;
import com.hbm.platform.Platform;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.inventory.fluid.CoriumReactions;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.TntBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Scheduled-tick logic for balefire, spreading in the manner of vanilla fire.
 */
public final class BalefireTicks {

	private BalefireTicks() {}

	public static void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
		final BalefireBlock block = (BalefireBlock)state.getBlock();
		final boolean canSpreadFire = level.canSpreadFireAround(pos);
		// canSpreadArea already requires canSpreadFire; if either fails, the fire only reschedules
		// itself, without aging, burning out or spreading.
		final boolean canSpreadArea = canSpreadFire && loadedArea(level, pos);
		if (!(canSpreadFire && canSpreadArea)) {
			level.scheduleTick(pos, block, 30 + random.nextInt(35));
			return;
		}

		if (!state.canSurvive(level, pos)) {
			level.removeBlock(pos, false);
			return;
		}

		final BlockPos below = pos.below();
		final boolean permanent = level.getBlockState(below).is(CursedBlocks.BALEONITE.get());
		int age = state.getValue(FireBlock.AGE);
		if (age < 15) {
			// nextInt(3) / 2 is 0, 0 or 1, so age rises by one with a 1 in 3 chance; the local age
			// keeps the old value for every later check.
			state = state.setValue(FireBlock.AGE, age + random.nextInt(3) / 2);
			level.setBlock(pos, state, 4);
		}

		level.scheduleTick(pos, block, 30 + random.nextInt(35));
		final BlockPos.MutableBlockPos neighbor = new BlockPos.MutableBlockPos();
		if (!permanent) {
			if (!neighborBurns(level, pos, neighbor)) {
				// With nothing flammable beside it, the fire goes out unless the block below is
				// sturdy on top and age is at most 3, and it never spreads on such a tick.
				if (!level.getBlockState(below).isFaceSturdy(level, below, Direction.UP) || age > 3)
					level.removeBlock(pos, false);
				return;
			}
			if (!Platform.isFlammable(level, below, level.getBlockState(below), Direction.UP) && age == 15 && random.nextInt(4) == 0) {
				level.removeBlock(pos, false);
				return;
			}
		}

		final boolean humid = level.environmentAttributes().getValue(EnvironmentAttributes.INCREASED_FIRE_BURNOUT, pos);
		// Humidity lowers the face bounds from 100 and 80 to 50 and 30; a block with burn odds 20
		// on a side face goes from 20% to 40% per tick.
		final int adjustment = humid ? -50 : 0;

		catchFire(block, level, neighbor.setWithOffset(pos, 1, 0, 0), 100 + adjustment, random, age, Direction.WEST);
		catchFire(block, level, neighbor.setWithOffset(pos, -1, 0, 0), 100 + adjustment, random, age, Direction.EAST);
		catchFire(block, level, neighbor.setWithOffset(pos, 0, -1, 0), 80 + adjustment, random, age, Direction.UP);
		catchFire(block, level, neighbor.setWithOffset(pos, 0, 1, 0), 80 + adjustment, random, age, Direction.DOWN);
		catchFire(block, level, neighbor.setWithOffset(pos, 0, 0, -1), 100 + adjustment, random, age, Direction.SOUTH);
		catchFire(block, level, neighbor.setWithOffset(pos, 0, 0, 1), 100 + adjustment, random, age, Direction.NORTH);

		final BlockPos.MutableBlockPos target = new BlockPos.MutableBlockPos();
		for (int x = -1; x <= 1; x++) {
			for (int z = -1; z <= 1; z++) {
				// This covers 3 × 3 columns from one below to four above, minus the fire itself:
				// 53 cells.
				for (int y = -1; y <= 4; y++) {
					if (x == 0 && y == 0 && z == 0)
						continue;
					target.setWithOffset(pos, x, y, z);
					final int encouragement = neighborEncouragement(level, target, neighbor);
					if (encouragement <= 0)
						continue;
					// For example, encouragement 60 at difficulty id 2 and age 0 gives (60 + 40 +
					// 14) / 30 = 3, which humidity halves to 1.
					int chance = (encouragement + 40 + level.getDifficulty().getId() * 7) / (age + 30);
					if (humid)
						chance /= 2;
					// Cells more than one above use a wider range, so chance 3 yields 4/100 low
					// down but 4/400 at y = 4.
					final int limit = y > 1 ? 100 + (y - 1) * 100 : 100;
					if (chance > 0 && random.nextInt(limit) <= chance && (!level.isRaining() || level.getBlockState(target.below()).is(CursedBlocks.BALEONITE.get()))) {
						// nextInt(5) / 4 is 1 only for 4, so the new fire is one older than this
						// one one time in five, capped at 15.
						level.setBlock(target, state.setValue(FireBlock.AGE, Math.min(15, age + random.nextInt(5) / 4)), Block.UPDATE_ALL);
					}
				}
			}
		}
	}

	private static boolean loadedArea(ServerLevel level, BlockPos pos) {
		// This checks every chunk under a ±2 block square; x = 15, for instance, spans chunks 13
		// >> 4 = 0 to 17 >> 4 = 1.
		for (int x = pos.getX() - 2 >> 4; x <= pos.getX() + 2 >> 4; x++)
			for (int z = pos.getZ() - 2 >> 4; z <= pos.getZ() + 2 >> 4; z++)
				if (MultiblockCoreBlock.readableChunk(level, x << 4, z << 4) == null)
					return false;
		return true;
	}

	private static @Nullable BlockState read(ServerLevel level, BlockPos pos) {
		if (pos.getY() < level.getMinY() || pos.getY() >= level.getMaxY())
			return level.getBlockState(pos);
		return CoriumReactions.loaded(level, pos);
	}

	private static boolean neighborBurns(ServerLevel level, BlockPos pos, BlockPos.MutableBlockPos neighbor) {
		for (final Direction direction : Direction.VALUES) {
			neighbor.setWithOffset(pos, direction.getStepX(), direction.getStepY(), direction.getStepZ());
			final BlockState state = read(level, neighbor);
			if (state != null && Platform.isFlammable(level, neighbor, state, direction.getOpposite()))
				return true;
		}
		return false;
	}

	private static int neighborEncouragement(ServerLevel level, BlockPos pos, BlockPos.MutableBlockPos neighbor) {
		final BlockState state = read(level, pos);
		// Only air can ignite; its score is the highest igniteOdds among its six neighbours, each
		// asked on the face toward the cell.
		if (state == null || !state.isAir())
			return 0;
		int result = 0;
		for (final Direction direction : Direction.VALUES) {
			neighbor.setWithOffset(pos, direction.getStepX(), direction.getStepY(), direction.getStepZ());
			final BlockState next = read(level, neighbor);
			if (next == null)
				continue;
			result = Math.max(result, Platform.igniteOdds(level, neighbor, next, direction.getOpposite()));
		}
		return result;
	}

	private static void catchFire(BalefireBlock block, ServerLevel level, BlockPos pos, int chance, RandomSource random, int age, Direction face) {
		final BlockState burnt = read(level, pos);
		final int odds = burnt == null ? 0 : ((FireBlock)Blocks.FIRE).getBurnOdds(burnt);
		// A null read gives odds 0, which always returns here, so burnt is non-null below.
		if (random.nextInt(chance) >= odds)
			return;
		// This is 8/10 at age 0 but 8/25 at age 15; otherwise, or in rain, the block becomes
		// balefire ash.
		if (random.nextInt(age + 10) < 8 && !level.isRainingAt(pos)) {
			level.setBlock(pos, block.defaultBlockState().setValue(FireBlock.AGE, Math.min(15, age + random.nextInt(5) / 4)), Block.UPDATE_ALL);
		} else
			level.setBlock(pos, ((ThermonuclearAshBlock)CursedBlocks.ASH_BALEFIRE.get()).defaultBlockState(), Block.UPDATE_ALL);
		// This tests the state read before replacement, so the TNT is primed after its block has
		// already been replaced.
		if (burnt.is(Blocks.TNT))
			TntBlock.prime(level, pos);
	}
}
