/*
 * Applies the in-world effects of the two molten corium fluid blocks: contact damage to entities,
 * solidifying after a flow, fire spread and, for balefire corium, radiation and turning rock into
 * baleonite. Every block read goes through loaded, and callers stop at a null result. afterFlow is
 * the main path: it may solidify the block, then calls spreadFire, which uses nearbyBurnable,
 * burnable and transmute.
 */
package com.cytavo.inventory.fluid;

import com.hbm.blocks.ModBlocks;
import com.hbm.handler.radiation.RadiationSystemNT;
import com.hbm.util.ContaminationUtil;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.blocks.generic.BaleoniteBlock;
import com.cytavo.blocks.generic.CoriumOreBlock;
import com.cytavo.explosion.SteamExplosion;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.InfestedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Behaviour shared by the molten corium fluids. Only blocks in already loaded chunks are read; unloaded neighbours are
 * skipped.
 */
public final class CoriumReactions {
	/**
	 * Stones that transmute may turn into baleonite; corium block, corium cobble and corium ores
	 * are refused even if tagged.
	 */
	public static final TagKey<Block> ROCK = TagKey.create(
			Registries.BLOCK,
			Identifier.parse("cytavo:corium_rock")
	);

	private CoriumReactions() {
	}

	/**
	 * Chunk coordinates come from an arithmetic shift, which floors for negatives: x = -1 gives
	 * chunk -1, x = 17 gives chunk 1. Outside build height, or in an unloaded chunk, the result is
	 * null.
	 */
	public static @Nullable BlockState loaded(ServerLevel level, BlockPos position) {
		if (level.isOutsideBuildHeight(position)) return null;
		LevelChunk chunk = level.getChunkSource().getChunkNow(position.getX() >> 4, position.getZ() >> 4);
		return chunk == null ? null : chunk.getBlockState(position);
	}

	public static boolean molten(BlockState state) {
		return state.is(ModBlocks.CORIUM.get()) || state.is(CursedBlocks.BALECORIUM_FLUID.get());
	}

	public static void contact(Level level, BlockPos position, Block fluid) {
		// On a client level nothing happens.
		if (level instanceof ServerLevel server) SteamExplosion.contact(server, position, fluid);
	}

	public static void collide(BlockState state, Level level, Entity entity) {
		// Creative and spectator players skip everything, including the slowdown.
		if (entity instanceof Player player && (player.isCreative() || player.isSpectator())) return;
		// The slowdown runs before the client check, so both sides apply it. Burning, lava damage
		// and 500 radiation contamination for living entities happen only on the server.
		entity.makeStuckInBlock(state, new Vec3(0.25D, 0.05F, 0.25D));
		if (level.isClientSide()) return;
		entity.igniteForSeconds(3.0F);
		entity.hurt(level.damageSources().lava(), 3.0F);
		if (entity instanceof LivingEntity living) {
			ContaminationUtil.contaminate(living, ContaminationUtil.HazardType.RADIATION, ContaminationUtil.ContaminationType.CREATIVE, 500.0D);
		}
	}

	public static void afterFlow(
			ServerLevel level,
			BlockPos position,
			Block fluid,
			boolean bale,
			RandomSource random,
			RandomSource fireRandom
	) {
		// Added before the check below, so balefire corium irradiates even when the fluid has
		// already left this position.
		if (bale) RadiationSystemNT.incrementRad(level, position, 500.0D);
		BlockState current = loaded(level, position);
		if (current == null || !current.is(fluid)) return;
		// Occasionally solidify into corium ore, corium block or corium cobble.
		if (random.nextInt(10) == 0) {
			// Non-bale: ore 1/3 × 1/3 = 1/9, corium block 2/9, cobble 2/3. Bale: the first draw
			// passes on 0 or 1, so ore 2/9, corium block 4/9, cobble 1/3. The whole branch runs
			// one time in ten.
			BlockState solid = random.nextInt(3) <= (bale ? 1 : 0)
					? (random.nextInt(3) == 0
						? (bale ? CursedBlocks.ORE_CORIUM_ZETALITE.get() : CursedBlocks.ORE_CORIUM_CHERNOBYLITE.get())
						: ModBlocks.BLOCK_CORIUM.get()).defaultBlockState()
					: ModBlocks.BLOCK_CORIUM_COBBLE.get().defaultBlockState();
			level.setBlock(position, solid, Block.UPDATE_ALL);
		}
		// Runs even after solidifying, and draws from fireRandom rather than random.
		if (level.canSpreadFireAround(position)) spreadFire(level, position, bale, fireRandom);
	}

	public static boolean burnable(ServerLevel level, BlockPos position) {
		BlockState state = loaded(level, position);
		return state != null && state.ignitedByLava();
	}

	public static boolean nearbyBurnable(ServerLevel level, BlockPos position) {
		for (Direction direction : Direction.VALUES) {
			// Unloaded neighbours count as not burnable.
			if (burnable(level, position.relative(direction))) return true;
		}
		return false;
	}

	/** Turns rock or infested blocks into baleonite of a random heat level. */
	public static boolean transmute(ServerLevel level, BlockPos position, BlockState state, RandomSource random) {
		if ((!state.is(ROCK) && !(state.getBlock() instanceof InfestedBlock))
				|| state.is(ModBlocks.BLOCK_CORIUM.get())
				|| state.is(ModBlocks.BLOCK_CORIUM_COBBLE.get())
				|| state.getBlock() instanceof CoriumOreBlock) {
			return false;
		}
		// draw is 1, 2 or 3, so squared is 1, 4 or 9 and heat is 2, 1 or 0, each with chance 1/3.
		int draw = random.nextInt(3) + 1;
		int squared = draw * draw;
		int heat = squared <= 1 ? 2 : squared <= 4 ? 1 : 0;
		level.setBlock(
				position,
				CursedBlocks.BALEONITE.get().defaultBlockState().setValue(BaleoniteBlock.LEVEL, heat),
				Block.UPDATE_ALL
		);
		return true;
	}

	public static void spreadFire(ServerLevel level, BlockPos position, boolean bale, RandomSource random) {
		BlockState fire = (bale ? ModBlocks.BALEFIRE.get() : Blocks.FIRE).defaultBlockState();
		// 1 or 2 means climbing up to that many steps; 0, one time in three, means the sideways
		// attempts below.
		int height = random.nextInt(3);
		if (height > 0) {
			BlockPos cursor = position;
			for (int step = 0; step < height; step++) {
				// Each step rises one block and shifts -1, 0 or 1 in x and z.
				cursor = cursor.offset(random.nextInt(3) - 1, 1, random.nextInt(3) - 1);
				BlockState state = loaded(level, cursor);
				if (state == null) return;
				if (state.isAir()) {
					if (nearbyBurnable(level, cursor)) {
						level.setBlock(cursor, fire, Block.UPDATE_ALL);
						return;
					}
				} else {
					// Balefire stops after a successful transmute. Otherwise a motion-blocking
					// block stops the climb and any other non-air block is passed through.
					if (bale && transmute(level, cursor, state, random)) return;
					if (state.is(BlockTags.BLOCKS_MOTION)) return;
				}
			}
			// Climbing never falls through to the sideways attempts.
			return;
		}
		for (int attempt = 0; attempt < 3; attempt++) {
			// Offsets may be 0 in both axes, so the fluid's own position can be picked. Fire goes
			// above a lava-ignitable block with air over it.
			BlockPos cursor = position.offset(random.nextInt(3) - 1, 0, random.nextInt(3) - 1);
			BlockState state = loaded(level, cursor);
			BlockState upper = loaded(level, cursor.above());
			// An unloaded block or block above ends all remaining attempts.
			if (state == null || upper == null) return;
			if (upper.isAir() && state.ignitedByLava()) {
				level.setBlock(cursor.above(), fire, Block.UPDATE_ALL);
			} else if (bale) {
				transmute(level, cursor, state, random);
			}
		}
	}
}
