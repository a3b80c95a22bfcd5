/*
 * Turns terrain blocks into fallout variants inside a jittered sphere. waste first checks the
 * level's destruction setting, then visits each offset in a cube around the centre. It keeps
 * offsets whose squared distance is below a threshold that is raised at random for each block, and
 * passes every non-air block to convert. convert returns a replacement state, or null to leave the
 * block. The edge jitter draws from the level's random source, while convert's choices draw from
 * RANDOM.
 */
package com.cytavo.hazard;

import com.hbm.blocks.ModBlocks;
import com.hbm.config.VersatileConfig;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.data.CursedExplosionData;
import com.cytavo.items.special.EndothermicMaterials;

import java.util.Random;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/** Fallout conversion of terrain blocks. */
public final class CursedContaminationTerrain {

	/**
	 * Shared by all calls to waste; it decides the sand, coal and uranium ore outcomes in convert.
	 */
	private static final Random RANDOM = new Random();

	/** Blocks that fallout leaves untouched. */
	private static final Set<Block> CLEAN = Set.of(
			ModBlocks.TILE_LAB.get(),
			ModBlocks.TILE_LAB_CRACKED.get(),
			ModBlocks.DECO_RBMK.get(),
			ModBlocks.DECO_RBMK_SMOOTH.get(),
			CursedBlocks.DECO_RBMK_PANEL.get(),
			CursedBlocks.DECO_RBMK_SMOOTH_PANEL.get()
	);
	private static final Set<Block> DOORS = Set.of(
			Blocks.OAK_DOOR, Blocks.SPRUCE_DOOR, Blocks.BIRCH_DOOR, Blocks.JUNGLE_DOOR, Blocks.ACACIA_DOOR,
			Blocks.DARK_OAK_DOOR, Blocks.IRON_DOOR
	);
	/** Bark blocks become upright waste logs regardless of their axis. */
	private static final Set<Block> BARK = Set.of(
			Blocks.OAK_WOOD, Blocks.SPRUCE_WOOD, Blocks.BIRCH_WOOD, Blocks.JUNGLE_WOOD,
			Blocks.ACACIA_WOOD, Blocks.DARK_OAK_WOOD
	);
	/** Wood that becomes waste planks when its state is a full solid block. */
	private static final Set<Block> WOOD = Set.of(
			Blocks.OAK_PLANKS, Blocks.SPRUCE_PLANKS, Blocks.BIRCH_PLANKS, Blocks.JUNGLE_PLANKS,
			Blocks.ACACIA_PLANKS, Blocks.DARK_OAK_PLANKS,
			Blocks.OAK_SLAB, Blocks.SPRUCE_SLAB, Blocks.BIRCH_SLAB, Blocks.JUNGLE_SLAB,
			Blocks.ACACIA_SLAB, Blocks.DARK_OAK_SLAB,
			Blocks.BOOKSHELF, Blocks.CRAFTING_TABLE, Blocks.JUKEBOX, Blocks.NOTE_BLOCK
	);
	/** HBM woods that also become waste planks, matched by registry id. */
	private static final Set<Identifier> NATIVE_WOOD = Set.of(
			Identifier.parse("hbm:frozen_log"), Identifier.parse("hbm:frozen_planks"),
			Identifier.parse("hbm:pink_planks"), Identifier.parse("hbm:pink_slab")
	);

	private CursedContaminationTerrain() {}

	/**
	 * Identity lookup in the immutable CLEAN set; neither waste nor convert reads this set.
	 */
	public static boolean isClean(Block block) {
		return CLEAN.contains(block);
	}

	/**
	 * Converts the blocks inside a roughly spherical pocket around {@code centre}; the boundary is
	 * randomly jittered so the edge is scattered.
	 */
	public static void waste(ServerLevel level, BlockPos centre, int radius) {
		// Checked first, so a level that forbids destruction sees no block reads or writes.
		if (!CursedExplosionData.allowsDestruction(level)) return;
		// impactRadius is a squared-distance threshold equal to half of radius squared, and band
		// is a fifth of it. Example: radius 10 gives 50 and 10, so a block counts when x²+y²+z² is
		// below 50 plus a draw from 0 to 9.
		int impactRadius = radius * radius / 2;
		int band = impactRadius / 5;
		// Radius 3 or less gives band 0, because 9/2 = 4 and 4/5 = 0. Returning here also keeps
		// nextInt(0), which throws, from being called.
		if (band == 0) return;
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
		for (int x = -radius; x < radius; x++) {
			int xx = x * x;
			for (int y = -radius; y < radius; y++) {
				int xy = xx + y * y;
				for (int z = -radius; z < radius; z++) {
					// The threshold is drawn again for each block, which scatters the edge instead
					// of cutting a smooth shell.
					if (xy + z * z >= impactRadius + level.getRandom().nextInt(band)) continue;
					pos.set(centre.getX() + x, centre.getY() + y, centre.getZ() + z);
					BlockState state = level.getBlockState(pos);
					if (state.isAir()) continue;
					BlockState converted = convert(state, RANDOM);
					// Air replacements use flag 2, which only updates clients. Other states use
					// flag 3, which also notifies neighbours.
					if (converted != null) level.setBlock(pos, converted, converted.isAir() ? 2 : 3);
				}
			}
		}
	}

	/**
	 * @return the replacement, or {@code null} to leave the block untouched.
	 */
	static @Nullable BlockState convert(BlockState state, Random random) {
		Block block = state.getBlock();
		if (DOORS.contains(block))
			return Blocks.AIR.defaultBlockState();
		if (block == Blocks.GRASS_BLOCK)
			return ModBlocks.WASTE_EARTH.get().defaultBlockState();
		if (block == Blocks.MYCELIUM)
			return ModBlocks.WASTE_MYCELIUM.get().defaultBlockState();
		// Only a draw of exactly 1 from 0..19 converts the block, so 1 sand block in 20 becomes
		// trinitite and the rest stay.
		if (block == Blocks.SAND || block == Blocks.RED_SAND)
			return random.nextInt(20) == 1 ? (block == Blocks.SAND ? ModBlocks.WASTE_TRINITITE : ModBlocks.WASTE_TRINITITE_RED).get().defaultBlockState() : null;
		if (block == Blocks.CLAY)
			return Blocks.TERRACOTTA.defaultBlockState();
		if (block == Blocks.MOSSY_COBBLESTONE)
			return Blocks.COAL_ORE.defaultBlockState();
		if (block == Blocks.COAL_ORE) {
			// Draws 1 to 3 give diamond ore (3 in 10) and 9 gives emerald ore (1 in 10). The other
			// six values leave the coal ore unchanged.
			int chance = random.nextInt(10);
			if (chance >= 1 && chance <= 3)
				return Blocks.DIAMOND_ORE.defaultBlockState();
			if (chance == 9)
				return Blocks.EMERALD_ORE.defaultBlockState();
			return null;
		}
		// Tagged logs and the pink log become waste logs. Outside BARK the original AXIS value is
		// carried over, so a sideways log stays sideways.
		if (state.is(EndothermicMaterials.LOGS_1) || state.is(EndothermicMaterials.LOGS_2) || block == ModBlocks.PINK_LOG.get()) {
			// Bark stays upright; other logs keep their axis.
			Direction.Axis axis = BARK.contains(block) ? Direction.Axis.Y : state.getValue(RotatedPillarBlock.AXIS);
			return ModBlocks.WASTE_LOG.get().defaultBlockState().setValue(RotatedPillarBlock.AXIS, axis);
		}
		if (block == Blocks.MUSHROOM_STEM)
			return ModBlocks.WASTE_LOG.get().defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.X);
		if (block == Blocks.BROWN_MUSHROOM_BLOCK || block == Blocks.RED_MUSHROOM_BLOCK)
			return Blocks.AIR.defaultBlockState();
		// Wood is matched by block, or by registry id for the HBM woods. The state must also
		// render as a full solid block, so a wood state that does not is left unchanged.
		if ((WOOD.contains(block) || NATIVE_WOOD.contains(BuiltInRegistries.BLOCK.getKey(block))) && state.isSolidRender()) // only full wood blocks become waste planks
			return ModBlocks.WASTE_PLANKS.get().defaultBlockState();
		// With a configured chance N, the ore becomes schrabidium ore when nextInt(N) returns 1,
		// which is 1 in 100 for N = 100. Otherwise it becomes scorched uranium ore, and the two
		// branches below follow the same rule.
		if (block == ModBlocks.ORE_URANIUM.get())
			return (random.nextInt(VersatileConfig.getSchrabOreChance()) == 1 ? ModBlocks.ORE_SCHRABIDIUM : ModBlocks.ORE_URANIUM_SCORCHED).get().defaultBlockState();
		if (block == ModBlocks.ORE_NETHER_URANIUM.get())
			return (random.nextInt(VersatileConfig.getSchrabOreChance()) == 1 ? ModBlocks.ORE_NETHER_SCHRABIDIUM : ModBlocks.ORE_NETHER_URANIUM_SCORCHED).get().defaultBlockState();
		if (block == ModBlocks.ORE_GNEISS_URANIUM.get())
			return (random.nextInt(VersatileConfig.getSchrabOreChance()) == 1 ? ModBlocks.ORE_GNEISS_SCHRABIDIUM : ModBlocks.ORE_GNEISS_URANIUM_SCORCHED).get().defaultBlockState();
		return null;
	}
}
