/*
 * Applies the NUKE_CHUD blast to a server level in a fixed order: an explosion sound, a terrain
 * pass over a cube of half-width RANGE clipped to the world's height limits, a lift of each
 * multiblock core collected during that pass, fifteen barrel towers, and then soot over the nearby
 * pollution regions. Every block change goes through write, which sets the block and then sends
 * neighbour and shape updates itself, skipping any neighbour whose chunk is not readable. Chunks
 * for which readableChunk returns null are skipped throughout. Every roll draws on the
 * RandomSource passed in by the caller.
 */
package com.cytavo.blocks.bomb;

import com.hbm.blocks.ModBlocks;
import com.hbm.blocks.generic.SellafieldBlock;
import com.hbm.blocks.multiblock.MultiblockCoreBlock;
import com.hbm.blocks.multiblock.MultiblockSurface;
import com.hbm.handler.pollution.PollutionHandler;
import com.hbm.handler.pollution.PollutionType;
import com.hbm.registration.RegistryHandle;
import com.hbm.util.ChunkUtil;
import com.hbm.world.gen.WorldgenHeight;

import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.TallGrassBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.redstone.NeighborUpdater;

/// The NUKE_CHUD payload: the terrain in a cube around the centre is
/// rewritten; each multiblock found there is lifted (see [#lift]); fifteen
/// barrel towers rise within a 101x101 square; and the surrounding pollution
/// regions take radioactive soot.
public final class ChudDetonation {
	/// Half-width of the rewritten cube and of the tower-scatter square.
	public static final int RANGE = 50;
	/// Tower count.
	private static final int TOWERS = 15;
	/// Order in which neighbours receive shape updates.
	private static final Direction[] SHAPE_ORDER = {
		Direction.WEST, Direction.EAST, Direction.NORTH, Direction.SOUTH, Direction.DOWN, Direction.UP
	};

	private ChudDetonation() {}

	public static void detonate(ServerLevel level, BlockPos center, RandomSource random) {
		level.playSound(null, center, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 20F, 1F);
		// Multiblock cores found while rewriting the terrain are lifted afterwards.
		LongLinkedOpenHashSet uproots = rewrite(level, center, random);
		// Cores are lifted only after the whole cube has been rewritten, so the rewrite loop never
		// reads a structure that has already moved. The linked set keeps discovery order and holds
		// each core once, even when many blocks of one structure report the same core.
		for (var it = uproots.iterator(); it.hasNext(); ) lift(level, BlockPos.of(it.nextLong()), random);
		for (int i = 0; i < TOWERS; i++) {
			// nextInt(101) - 50 gives an offset from -50 to 50 (roll 0 gives -50, roll 100 gives
			// +50), so towers land anywhere in the 101x101 square and may overlap.
			int tx = center.getX() + random.nextInt(RANGE * 2 + 1) - RANGE;
			int tz = center.getZ() + random.nextInt(RANGE * 2 + 1) - RANGE;
			tower(level, tx, tz, random);
		}
		pollute(level, center);
	}

	/// Scorches terrain in place: grass and plants die, leaves and masonry are
	/// removed. Returns the multiblock cores met on the way.
	private static LongLinkedOpenHashSet rewrite(ServerLevel level, BlockPos center, RandomSource random) {
		LongLinkedOpenHashSet cores = new LongLinkedOpenHashSet();
		// Caches the masonry verdict for each block type, keyed by identity, so the registry-id
		// string test runs once per type instead of once per position.
		Map<Block, Boolean> masonry = new IdentityHashMap<>();
		BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
		// Clamped to the world limits, so a centre at y=-40 in a world whose minimum is -64 starts
		// at -64 rather than -90.
		int minY = Math.max(level.getMinY(), center.getY() - RANGE);
		int maxY = Math.min(level.getMaxY(), center.getY() + RANGE);
		int maxZ = center.getZ() + RANGE;

		// The inner z loop steps one chunk column at a time: (z | 15) + 1 jumps to the next
		// multiple of 16. For example, z=-50 gives -49 and then next z=-48, so each pass handles
		// one run of z that lies inside a single chunk and section.
		for (int x = center.getX() - RANGE; x <= center.getX() + RANGE; x++)
		for (int y = minY; y <= maxY; y++)
		for (int z = center.getZ() - RANGE; z <= maxZ; z = (z | 15) + 1) {
			// The chunk is looked up once per run, and a null result skips the whole run.
			LevelChunk chunk = MultiblockCoreBlock.readableChunk(level, x, z);
			if (chunk == null) continue;
			LevelChunkSection section = chunk.getSection(chunk.getSectionIndex(y));
			// Sections holding only air are skipped without reading a single block.
			if (section.hasOnlyAir()) continue;
			// The run ends at the chunk edge or at maxZ, whichever comes first.
			int end = Math.min(z | 15, maxZ);
			for (int blockZ = z; blockZ <= end; blockZ++) {
				// Masking with 15 gives local coordinates inside the section, and it also holds
				// for negative world coordinates.
				BlockState old = section.getBlockState(x & 15, y & 15, blockZ & 15);
				if (old.isAir()) continue;
				mutable.set(x, y, blockZ);
				// The core is looked up from the old state before anything is replaced, while the
				// structure block is still in place.
				BlockPos core = MultiblockSurface.coreOfAny(level, mutable, old);
				if (core != null) cores.add(core.asLong());
				Block block = old.getBlock();
				BlockState next;
				// Grass becomes oily dirt on a roll of 2 out of 0..2 (one in three) and dead dirt
				// otherwise. Leaves and masonry become the block form of their own fluid state,
				// which is water when waterlogged and otherwise air. Tall grass becomes one of
				// five dead plants. Any other block is left alone, because continue skips the
				// write.
				if (block == Blocks.GRASS_BLOCK)
					next = (random.nextInt(3) == 2 ? ModBlocks.DIRT_OILY.get() : ModBlocks.DIRT_DEAD.get()).defaultBlockState();
				else if (block instanceof LeavesBlock)
					next = old.getFluidState().createLegacyBlock();
				else if (block instanceof TallGrassBlock)
					next = deadPlant(random.nextInt(5));
				else if (masonry.computeIfAbsent(block, ChudDetonation::masonry)) next = old.getFluidState().createLegacyBlock();
				else continue;
				// An immutable copy is needed because mutable is reused for the next position.
				write(level, mutable.immutable(), next);
			}
		}
		return cores;
	}

	/// Blocks whose id names brick or concrete count as masonry.
	private static boolean masonry(Block block) {
		// The full "namespace:path" string is searched, so a match in the namespace also counts.
		String id = BuiltInRegistries.BLOCK.getKey(block).toString();
		return id.contains("brick") || id.contains("concrete");
	}

	/**
	 * Rolls 0 to 3 pick a specific plant, and any other roll, 4 included, gives the dead fern.
	 */
	private static BlockState deadPlant(int roll) {
		RegistryHandle plant = switch (roll) {
			case 0 -> ModBlocks.PLANT_DEAD;
			case 1 -> ModBlocks.PLANT_DEAD_GRASS;
			case 2 -> ModBlocks.PLANT_DEAD_FLOWER;
			case 3 -> ModBlocks.PLANT_DEAD_BIGFLOWER;
			default -> ModBlocks.PLANT_DEAD_FERN;
		};
		return ((Block) plant.get()).defaultBlockState();
	}

	/// Uproots the structure at [core]: the folded frame is removed and the
	/// assembled structure is placed again 10-24 blocks higher.
	private static void lift(ServerLevel level, BlockPos core, RandomSource random) {
		// The core's own chunk must be readable, or nothing happens.
		if (MultiblockCoreBlock.readableChunk(level, core.getX(), core.getZ()) == null) return;
		BlockState state = level.getBlockState(core);
		MultiblockCoreBlock block = MultiblockSurface.foldedCore(state);
		// Only states that foldedCore recognises are lifted; anything else is left as it is.
		if (block == null) return;
		// Rise is 10 to 24 blocks.
		int rise = random.nextInt(15) + 10;
		// Refuse if any block would leave the world or sits next to an unreadable chunk.
		for (BlockPos member : MultiblockSurface.rigidStructureBlocks(level, core)) {
			// All members are checked before any change, so a refused lift leaves the structure
			// untouched. For example, a rise of 24 with a member at maxY - 20 refuses.
			if (member.getY() + rise > level.getMaxY()) return;
			for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++)
				if (MultiblockCoreBlock.readableChunk(level, member.getX() + dx, member.getZ() + dz) == null) return;
		}

		level.getBlockEntity(core);
		level.removeBlock(core, false);
		// The assembled structure is placed at the core column, raised by rise, with the core's
		// original facing.
		block.placeAssembled(level, core.above(rise), state.getValue(MultiblockCoreBlock.FACING));
	}

	/// A tower of yellow barrels and sellafield: a 5x5 base on the surface and
	/// a 3x3 shaft above it.
	private static void tower(ServerLevel level, int x, int z, RandomSource random) {
		for (int dx = -2; dx <= 2; dx++)
		for (int dz = -2; dz <= 2; dz++)
		for (int dy = 0; dy <= 1; dy++) {
			// Each corner column of the base keeps a barrel in a given layer only on a
			// one-in-three roll.
			if ((dz == -2 || dz == 2) && (dx == -2 || dx == 2) && random.nextInt(3) != 0) continue;
			// Each base column sits on its own surface height, so the base follows uneven ground.
			barrel(level, x + dx, surface(level, x + dx, z + dz), z + dz, 100, random);
		}
		// The shaft starts from the centre column's surface, which can differ from the heights
		// used for the base.
		int base = surface(level, x, z);
		// The shaft is 15 to 24 blocks tall.
		int height = 15 + random.nextInt(10);
		for (int dy = 0; dy < height; dy++) {
			barrel(level, x, base + dy, z, 100, random);
			// The top two layers hold only the centre column, which leaves a spike on top.
			if (dy >= height - 2) continue;
			// Edge positions use density 65 and corners use 20, so the shaft thins out toward its
			// corners.
			barrel(level, x + 1, base + dy, z, 65, random);
			barrel(level, x - 1, base + dy, z, 65, random);
			barrel(level, x, base + dy, z + 1, 65, random);
			barrel(level, x, base + dy, z - 1, 65, random);
			barrel(level, x + 1, base + dy, z + 1, 20, random);
			barrel(level, x + 1, base + dy, z - 1, 20, random);
			barrel(level, x - 1, base + dy, z + 1, 20, random);
			barrel(level, x - 1, base + dy, z - 1, 20, random);
		}
	}

	private static int surface(ServerLevel level, int x, int z) {
		LevelChunk chunk = MultiblockCoreBlock.readableChunk(level, x, z);
		// For an unreadable chunk this returns a height 100 below the world minimum. Every barrel
		// built on that column then fails the build-height test, including the whole shaft of up
		// to 24 blocks.
		return chunk == null ? level.getMinY() - 100 : WorldgenHeight.lightBlocking(chunk, x, z);
	}

	private static void barrel(ServerLevel level, int x, int y, int z, int density, RandomSource random) {
		// The roll is 0..99 and a barrel is placed when it is at most density, so density 65
		// places with chance 66/100. Density 100 skips the roll.
		if (density < 100 && random.nextInt(100) > density) return;
		// The state is rolled before the bounds test, so a rejected position still uses up random
		// draws. Sellafield LEVEL is 3 to 5.
		BlockState state = random.nextBoolean()
			? ModBlocks.YELLOW_BARREL.get().defaultBlockState()
			: ModBlocks.SELLAFIELD.get().defaultBlockState().setValue(SellafieldBlock.LEVEL, random.nextInt(3) + 3);
		if (!level.isInsideBuildHeight(y) || MultiblockCoreBlock.readableChunk(level, x, z) == null) return;
		write(level, new BlockPos(x, y, z), state);
	}

	/// Radioactive soot over the 7x7 pollution regions around the blast,
	/// falling off as a Gaussian from 10000 at the centre.
	private static void pollute(ServerLevel level, BlockPos center) {
		// Shifting by 6 divides by 64, which gives the index of the 64-block region holding the
		// centre.
		int chunkX = center.getX() >> 6;
		int chunkZ = center.getZ() >> 6;
		final double sigma = 1.5;
		for (int dx = -3; dx <= 3; dx++)
		for (int dz = -3; dz <= 3; dz++) {
			// With sigma 1.5 the divisor is 4.5: the centre gets 10000, a neighbour at (1,0) gets
			// about 8007, and a corner at (3,3) gets exp(-4), about 183.
			float amount = (float) (10000D * Math.exp(-(dx * dx + dz * dz) / (2D * sigma * sigma)));
			// Each region is addressed by its corner block, at the centre's y.
			PollutionHandler.add(level, new BlockPos((chunkX + dx) << 6, center.getY(), (chunkZ + dz) << 6), PollutionType.SOOT, amount);
		}
	}

	private static void write(ServerLevel level, BlockPos pos, BlockState state) {
		// The old state is read before the change, because the removal hook and the neighbour
		// updates both need it.
		BlockState old = level.getBlockState(pos);
		if (old.hasBlockEntity()) level.getBlockEntity(pos);
		// These flags leave out vanilla neighbour and shape propagation, so the loops below send
		// those updates and skip unreadable chunks. When setBlock reports no change, no hook runs
		// and no update is sent.
		if (!level.setBlock(pos, state, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE)) return;
		ChunkUtil.dispatchRemovalHook(level, pos, old, state);
		// Neighbour updates follow vanilla's order and name the old block as their source.
		for (Direction direction : NeighborUpdater.UPDATE_ORDER) {
			BlockPos neighbour = pos.relative(direction);
			if (MultiblockCoreBlock.readableChunk(level, neighbour.getX(), neighbour.getZ()) != null)
				NeighborUpdater.executeUpdate(level, level.getBlockState(neighbour), neighbour, old.getBlock(), null, false);
		}
		// The state is read back so that shape updates carry what is actually stored at pos.
		BlockState placed = level.getBlockState(pos);
		for (Direction direction : SHAPE_ORDER) {
			BlockPos neighbour = pos.relative(direction);
			if (MultiblockCoreBlock.readableChunk(level, neighbour.getX(), neighbour.getZ()) != null)
				NeighborUpdater.executeShapeUpdate(level, direction.getOpposite(), neighbour, pos, placed, Block.UPDATE_CLIENTS, 511);
		}
	}
}
