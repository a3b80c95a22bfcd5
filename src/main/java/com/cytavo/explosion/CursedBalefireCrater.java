/*
 * Carves a balefire crater one column at a time for a spiral explosion sweep, and only once the
 * 3x3 chunks around the column's chunk are ticketed and loaded. admit and column both go through
 * ready, so a column answered with HOLD is retried, and carving runs only when ready returns true.
 * Tickets persist across columns in the same chunk, are swapped when the column enters another
 * chunk, and are released by completed.
 */
package com.cytavo.explosion;

import com.hbm.blocks.ModBlocks;
import com.hbm.blocks.bomb.BalefireBlock;
import com.hbm.explosion.spiral.ExplosionColumnProcessor;
import com.hbm.explosion.spiral.SpiralExplosion;
import com.hbm.util.ChunkUtil;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.blocks.generic.BaleoniteBlock;
import com.cytavo.inventory.fluid.CoriumReactions;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ChunkResult;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Balefire crater column processor. Before carving a column it holds the 3x3 chunks around
 * that column with blast tickets and waits until all of them are loaded.
 */
public final class CursedBalefireCrater implements ExplosionColumnProcessor {
	/**
	 * Packed chunk positions currently ticketed, at most the nine around window.
	 */
	private final long[] held = new long[9];
	private int heldCount;
	/**
	 * Packed center chunk of the held block; meaningful only while heldCount is above zero.
	 */
	private long window;

	public boolean ready(SpiralExplosion sweep, int originX, int originZ) {
		if (!(sweep.getLevel() instanceof ServerLevel level)) return true;
		// Columns at or beyond the radius are never carved, so they need no chunks; radius 100 at
		// offset (60,80) gives 100 - 100 = 0.
		int dist = (int) (sweep.getRadius() - Math.sqrt(originX * originX + originZ * originZ));
		if (dist <= 0) return true;
		int x = (sweep.getOriginX() + originX) >> 4;
		int z = (sweep.getOriginZ() + originZ) >> 4;
		long want = ChunkPos.pack(x, z);
		// Tickets are reused while successive columns stay in one chunk; moving to another chunk
		// releases the old nine before the new nine are added.
		if (heldCount == 0 || window != want) {
			release(sweep);
			window = want;
			for (int cx = -1; cx <= 1; cx++) {
				for (int cz = -1; cz <= 1; cz++) {
					long packed = ChunkPos.pack(x + cx, z + cz);
					ChunkUtil.addBlastTicket(level, packed);
					held[heldCount++] = packed;
				}
			}
			ChunkUtil.flushChunkTickets(level);
		}
		for (int i = 0; i < heldCount; i++) {
			long packed = held[i];
			CompletableFuture<ChunkResult<LevelChunk>> done = ChunkUtil.blastChunkFuture(level, packed);
			// A chunk counts as loaded only when its blast future has finished and both lookups
			// return it; any gap keeps the sweep waiting.
			if (done == null || !done.isDone()) return false;
			if (ChunkUtil.liveChunkNow(level, packed) == null) return false;
			if (level.getChunkSource().getChunkNow(ChunkPos.getX(packed), ChunkPos.getZ(packed)) == null) return false;
		}
		return true;
	}

	public void release(SpiralExplosion sweep) {
		if (sweep.getLevel() instanceof ServerLevel level) {
			for (int i = 0; i < heldCount; i++) {
				ChunkUtil.releaseChunkAsync(level, held[i]);
			}
		}
		heldCount = 0;
	}

	/**
	 * Holds the sweep until the chunks around the column are loaded.
	 */
	public ExplosionColumnProcessor.Admission admit(SpiralExplosion sweep, ServerLevel level, int originX, int originZ) {
		return ready(sweep, originX, originZ) ? ExplosionColumnProcessor.Admission.PROCEED : ExplosionColumnProcessor.Admission.HOLD;
	}

	@Override
	public void completed(SpiralExplosion sweep) {
		release(sweep);
	}

	/**
	 * Carves one column of the crater once its chunks are ready.
	 */
	@Override
	public void column(SpiralExplosion sweep, ServerLevel level, int originX, int originZ) {
		if (ready(sweep, originX, originZ)) carve(sweep, level, originX, originZ);
	}

	private static void carve(SpiralExplosion sweep, ServerLevel level, int originX, int originZ) {
		int radius = sweep.getRadius();
		double dist = Math.sqrt(originX * originX + originZ * originZ);
		// Radius 100 at offset (30,40) gives dist 50 and distancedSmall 50, the values used in the
		// examples below.
		int distancedSmall = (int) (radius - dist);
		if (distancedSmall <= 0) return;
		int x = sweep.getOriginX() + originX;
		int z = sweep.getOriginZ() + originZ;
		int belowY = sweep.getOriginY() + 5;
		int aboveY = belowY;
		var scan = new BlockPos.MutableBlockPos();
		int y = belowY;
		// Walks down from five above the origin, turning replaceable blocks into air, and stops at
		// the first block that stays solid, so belowY ends at the lowest air cell reached.
		while (y >= level.getMinY()) {
			scan.set(x, y, z);
			BlockState state = level.getBlockState(scan);
			if (state.canBeReplaced()) set(level, scan, Blocks.AIR.defaultBlockState(), 3);
			if (!level.getBlockState(scan).isAir()) break;
			belowY = y;
			y--;
		}
		int voidPillarRadius = (int)(10+radius*0.25);
		// The integer division comes first, then a small sine wobble: 35*50/100 = 17, sin(9.5)*2
		// is about -0.15, truncated to 16.
		int subVoidY = (int)((voidPillarRadius*distancedSmall/radius)+Math.sin(distancedSmall*0.15+2)*2);
		// With dist/radius 0.5, cos(π/4)^0.375 is about 0.878, so about aboveY + 76, less 0 to 4
		// at random.
		int aboveInVoid = (int)(aboveY+voidPillarRadius*2.5*Math.pow(Math.cos(dist/(double)radius*Math.PI/2.0),0.375))-level.getRandom().nextInt(5);
		y = aboveY;
		// Flag 2 leaves neighbors unnotified; set dispatches the removal hook itself in that case.
		while (y < Math.min(aboveInVoid-10,level.getMaxY())) {
			set(level, scan.set(x, y, z), Blocks.AIR.defaultBlockState(), 2);
			y++;
		}
		int subVoidFinal = Math.max(belowY-subVoidY,level.getMinY());
		// Digs subVoidY blocks below belowY, floored at minY; a schrabidium cluster or reinforced
		// brick ends the column, with a 1-in-10 chance of balefire above it.
		while (belowY > subVoidFinal) {
			scan.set(x, belowY, z);
			BlockState state = level.getBlockState(scan);
			if (state.is(ModBlocks.BLOCK_SCHRABIDIUM_CLUSTER.get())) {
				if (level.getRandom().nextInt(10) == 0) {
					set(level, scan.above(), ModBlocks.BALEFIRE.get().defaultBlockState(), 3);
					set(level, scan, euphemium(state), 3);
				}
				return;
			}
			else if (state.is(ModBlocks.CMB_BRICK_REINFORCED.get())) {
				if (level.getRandom().nextInt(10) == 0)
					set(level, scan.above(), ModBlocks.BALEFIRE.get().defaultBlockState(), 3);
				return;
			}
			else set(level, scan, Blocks.AIR.defaultBlockState(), 3);
			belowY--;
		}
		// After a full-depth dig belowY equals subVoidFinal, so the cluster check reads the floor
		// block under the balefire.
		if (level.getRandom().nextInt(10) == 0) {
			set(level, scan.set(x, subVoidFinal+1, z), ModBlocks.BALEFIRE.get().defaultBlockState(), 3);
			scan.set(x, belowY, z);
			BlockState state = level.getBlockState(scan);
			if (state.is(ModBlocks.BLOCK_SCHRABIDIUM_CLUSTER.get())) {
				set(level, scan, euphemium(state), 3);
			}
		}
		scan.set(x, subVoidFinal, z);
		if (level.getBlockState(scan).is(CoriumReactions.ROCK)) {
			// Integer division: 6*50/100 = 3, capped at 5.
			int ratio = Math.min(5,6*distancedSmall/radius);
			set(level, scan, CursedBlocks.BALEONITE.get().defaultBlockState().setValue(BaleoniteBlock.LEVEL, ratio), 3);
		}
	}

	private static BlockState euphemium(BlockState cluster) {
		return ModBlocks.BLOCK_EUPHEMIUM_CLUSTER.get().defaultBlockState()
				.setValue(BlockStateProperties.AXIS, cluster.getValue(BlockStateProperties.AXIS));
	}

	private static void set(ServerLevel level, BlockPos pos, BlockState state, int flags) {
		if (level.isOutsideBuildHeight(pos)) return;
		BlockState old = level.getBlockState(pos);
		// Block states are shared instances, so reference equality skips writes that would change
		// nothing.
		if (old == state) return;
		ChunkUtil.replaceEmptied(level, pos, state, flags);
		// Only when the neighbor-update flag is off and the write really took effect is the
		// removal hook dispatched here.
		if ((flags & Block.UPDATE_NEIGHBORS) == 0 && level.getBlockState(pos) == state) {
			ChunkUtil.dispatchRemovalHook(level, pos, old, state);
		}
	}
}
