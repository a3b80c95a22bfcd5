/*
 * Scorches terrain column by column for the digamma fallout, and stamps a crater biome onto nearby
 * chunks. stompColumn walks one column from maxY down through the staged sections. It writes
 * replacement states into the worker scratch's updates map, queues unsupported weak blocks in its
 * spawnFalling map, and draws randomness from the scratch's generator. It stops once three layers
 * have been converted or counted as solid. getCraterBiomeKey always names the digamma crater.
 * applyCraterBiome rewrites the noise biomes of a loaded chunk within scale blocks of the entity,
 * and resends them to clients only when a cell changed.
 */
package com.cytavo.entity.effect;

import com.hbm.blocks.ModBlocks;
import com.hbm.blocks.bomb.AshDigammaBlock;
import com.hbm.blocks.bomb.DigammaFlameBlock;
import com.hbm.config.FalloutConfigJSON;
import com.hbm.entity.effect.FalloutRainEntity;
import com.cytavo.world.biome.CursedBiomes;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

public final class DigammaFalloutRain extends FalloutRainEntity {
	public DigammaFalloutRain(EntityType<? extends DigammaFalloutRain> type,Level level){super(type,level);}

	@Override
	protected void stompColumn(
			ServerLevel level,LevelChunkSection[] staged,WorkerScratch scratch,int sx,int sz,int x,int z,
			double rampRow,int minY,int maxY) {
		BlockPos.MutableBlockPos pos = scratch.pos;
		Long2ObjectOpenHashMap<BlockState> blocks = scratch.updates;
		Long2ObjectOpenHashMap<BlockState> falling = scratch.spawnFalling;
		RandomSource rand = scratch.random;
		// Scaling by five means only ramp values up to 20 pass the check below; e.g. 12 becomes
		// 60, which still allows fire, while 25 becomes 125 and skips the column.
		rampRow*=5;
		if(rampRow>100)
			return;
		int solidXY = 0;
		List<FalloutConfigJSON.FalloutEntry> food = falloutTable;
		for(int y = maxY; y >= minY; y--) {
			// Depth limit: after three converted or solid layers, the rest of the column is left
			// untouched.
			if(solidXY>=3)return;
			BlockState current = readSection(level,staged,sx,y,sz);
			if(current.isAir()||current.is(ModBlocks.FALLOUT.get()))
				continue;
			boolean crater = false;

			int above = y+1;
			BlockState upper = null;
			// The block above is read eagerly only while no layer has been counted yet; otherwise
			// the fire branch reads it on demand.
			if (solidXY == 0 && above<=maxY)
				upper = readSection(level,staged,sx,above,sz);

			// handle spawning fire
			if (rampRow < 65D) {
				// A non-flammable block passes this one time in three and then needs a one in five
				// roll on an air block above, so about 1 in 15. A flammable block always passes
				// this test, so it gets fire 1 in 5 times.
				if (rand.nextInt(3) == 0 || isFlammable(current))
					if (above<= maxY) {
						if (upper == null)
							upper = readSection(level,staged,sx,above,sz);
						if (upper.isAir()) {
							if (rand.nextInt(5)==0)
								blocks.put(BlockPos.asLong(x,above,z),ModBlocks.FIRE_DIGAMMA.get().defaultBlockState());
						}
					}
			}
			if (current.isSolidRender()) {
				// The first config entry that yields a state wins, and entries flagged
				// restrictDepth count toward the three-layer limit.
				for (FalloutConfigJSON.FalloutEntry type : food) {
					BlockState result = type.eval(level, pos.set(x, y, z), current, rampRow, rand);
					if (result!=null) {
						crater = true;
						blocks.put(BlockPos.asLong(x,y,z),result);
						if (type.restrictDepth())
							solidXY+=1;
						break;
					}
				}
			}

			if (!crater && solidVisibleCube(current,pos.set(x,y,z))) {
				// odds is 20..99. At rampRow 50, required is 100*0.5^4 = 6.25, so every roll turns
				// the block to ash. At 95, required is about 81.45, so only rolls of 82..99 do.
				int odds = rand.nextInt(80)+20;
				double chance = rampRow/100;
				double required = 100 * Math.pow(chance,4); // higher chance = fewer ash blocks
				if (odds>=required) {
					crater = true;
					// On the bottom row the block is kept but still marked as handled.
					if (y> minY) {
						blocks.put(BlockPos.asLong(x,y,z), ModBlocks.ASH_DIGAMMA.get().defaultBlockState());
						solidXY+=1;
					}
				}
			}

			// A block hanging over air with hardness 0..6 (unbreakable blocks report negative) is
			// queued to fall, together with non-air blocks at the next solidXY positions above it,
			// up to maxY. putIfAbsent keeps the first state queued for a position.
			if (!crater && rampRow < 65D && y > minY) {
				BlockState below = readSection(level,staged,sx,y-1,sz);
				if (below.isAir()) {
					float difficulty = current.getDestroySpeed(EmptyBlockGetter.INSTANCE, pos.set(x, y, z));
					if (difficulty >= 0 && difficulty <= 6) {
						for(int i = 0; i <= solidXY; i++) {
							int ynb = y+i;
							if (ynb>maxY) break;
							BlockState current2 = readSection(level,staged,sx,ynb,sz);
							if(current2.isAir())
								continue;
							difficulty = current2.getDestroySpeed(EmptyBlockGetter.INSTANCE, pos.set(x, ynb, z));
							if (difficulty >= 0 && difficulty <= 6)
								falling.putIfAbsent(BlockPos.asLong(x,ynb,z),current2);
						}
					}
				}
			}

			// Solid blocks left unchanged still count toward the depth limit, except signal
			// sources.
			if (!crater && current.isSolidRender()&&!current.isSignalSource())
				solidXY+=1;
		}
	}
	/**
	 * Shape is queried against an empty world, so neighbours can't change the answer.
	 */
	private static boolean solidVisibleCube(BlockState state, BlockPos pos) {
		return Block.isShapeFullBlock(state.getShape(EmptyBlockGetter.INSTANCE, pos))
				&& state.isSolid()
				&& !state.canBeReplaced()
				&& state.getRenderShape() == RenderShape.MODEL;
	}

	@Override
	protected ResourceKey<Biome> getCraterBiomeKey(int centerChunkX,int centerChunkZ,int scale) {
		return CursedBiomes.DIGAMMA_CRATER;
	}

	@Override
	protected void applyCraterBiome(ServerLevel level,int cx,int cz,int scale) {
		LevelChunk chunk = level.getChunkSource().getChunkNow(cx,cz);
		// getChunkNow returns null for an unloaded chunk, and that is treated as a broken
		// invariant here.
		if (chunk == null)
			throw new IllegalStateException("Admitted fallout chunk disappeared at " + cx + "," + cz);
		var biomes = level.registryAccess().lookupOrThrow(Registries.BIOME);
		Holder.Reference<Biome> replacement = biomes.getOrThrow(CursedBiomes.DIGAMMA_CRATER);
		boolean[] changed = {false};
		// Each quart cell is measured from its centre (block corner plus 2) to the entity
		// horizontally. Cells within scale blocks that aren't already the crater biome are
		// replaced. The one-element array lets the lambda record that a change happened.
		chunk.fillBiomesFromNoise((qx, qy, qz) -> {
			Holder<Biome> previous = chunk.getNoiseBiome(qx, qy, qz);
			double distance = Math.hypot(QuartPos.toBlock(qx) + 2 - getX(), QuartPos.toBlock(qz) + 2 - getZ());
			if (!(distance > scale) && !previous.is(CursedBiomes.DIGAMMA_CRATER)) {
				changed[0] = true;
				return replacement;
			}
			return previous;
		});
		// With nothing replaced, the chunk is neither marked unsaved nor resent.
		if (!changed[0])
			return;
		chunk.markUnsaved();
		level.getChunkSource().chunkMap.resendBiomesForChunks(List.of(chunk));
	}
}
