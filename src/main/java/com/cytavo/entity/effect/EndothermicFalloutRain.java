/*
 * Fallout rain for the endothermic blast that floods columns with oxygen fluid up to a height set
 * by the blast. stompColumn walks each column from maxY down through the staged sections. For
 * every non-air, non-fallout block, it fills air or floodable blocks above it that lie below
 * floodHeight and applies the first matching fallout config entry. It also queues hovering weak
 * blocks to fall, all through the worker scratch's maps. The flood height is saved and loaded with
 * the entity.
 */
package com.cytavo.entity.effect;

import com.hbm.blocks.ModBlocks;
import com.hbm.config.FalloutConfigJSON;
import com.hbm.entity.effect.FalloutRainEntity;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.items.special.EndothermicMaterials;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

public final class EndothermicFalloutRain extends FalloutRainEntity {
	/**
	 * Integer.MIN_VALUE disables flooding, because the fill loop's bound is then never met.
	 */
	private int floodHeight = Integer.MIN_VALUE;
	public EndothermicFalloutRain (EntityType<? extends EndothermicFalloutRain> type, Level world) {
		super(type, world);
	}
	/**
	 * Called from EndothermicBlast.createFallout, and only when a ray reported a removal.
	 */
	void floodHeight(int y) {
		floodHeight = y;
	}

	@Override
	protected @Nullable ResourceKey<Biome> getCraterBiomeKey(int centerChunkX, int centerChunkZ, int scale) {
		return null;
	}
	@Override
	protected void stompColumn(
			ServerLevel level,LevelChunkSection[] staged,WorkerScratch scratch,int sx,int sz,int x,int z,
			double rampRow,int minY,int maxY) {
		BlockPos.MutableBlockPos pos = scratch.pos;
		Long2ObjectOpenHashMap<BlockState> blocks = scratch.updates;
		Long2ObjectOpenHashMap<BlockState> falling = scratch.spawnFalling;
		RandomSource rand = scratch.random;
		int solidXY = 0;
		for(int y = maxY; y >= minY; y--) {
			// Stops the column after three layers have been converted or counted as solid.
			if(solidXY>=3)return;
			BlockState current = readSection(level,staged,sx,y,sz);
			if(current.isAir()||current.is(ModBlocks.FALLOUT.get()))
				continue;
			boolean crater = false;

			// Fills from the block just above up to floodHeight - 1, capped at the level's top
			// rather than maxY; e.g. a block at y 60 with floodHeight 70 fills 61..69. Lower
			// blocks in the same column repeat the fill, and the map simply overwrites earlier
			// entries.
			for(int ynb = y+1; ynb < floodHeight; ynb++) {
				if(ynb>level.getMaxY())
					break;
				BlockState current2 = readSection(level,staged,sx,ynb,sz);
				if(current2.isAir()||current2.is(EndothermicMaterials.FLOODABLE))
					blocks.put(BlockPos.asLong(x,ynb,z), CursedBlocks.OXYGEN_FLUID.get().defaultBlockState());
			}

			if (current.isSolidRender()) {
				for (FalloutConfigJSON.FalloutEntry type : falloutTable) {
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

			// A block of hardness 0..6 over air is queued to fall along with non-air blocks at the
			// next solidXY positions above it; putIfAbsent keeps the first state queued.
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

			// Unchanged solid blocks count toward the depth limit unless they are signal sources.
			if (!crater && current.isSolidRender()&&!current.isSignalSource())
				solidXY+=1;
		}
	}
	@Override
	protected void readAdditionalSaveData(ValueInput in) {
		super.readAdditionalSaveData(in);
		// A missing key leaves flooding disabled.
		floodHeight = in.getIntOr("flood_height", Integer.MIN_VALUE);
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput out) {
		super.addAdditionalSaveData(out);
		out.putInt("flood_height", floodHeight);
	}
}
