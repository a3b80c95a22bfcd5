/*
 * Synchronously carves out the part of one chunk that lies inside a sphere of the given radius
 * around center. It snapshots every section, builds per-section bit masks of the positions inside
 * the sphere, and lets ChunkUtil.carveSnapshot clear them while collecting the removed states.
 * Only if something was removed does it publish the snapshot, send block updates, relight the
 * changed sections and resend the whole chunk.
 */
package com.cytavo.entity.effect;

import com.hbm.util.ChunkUtil;
import com.hbm.util.ConcurrentBitSet;
import com.hbm.util.LocalBlockIndex;
import com.hbm.util.SectionSnapshot;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

public final class FolkvangrCarver {
	private FolkvangrCarver() {}
	public static void carve(ServerLevel level,BlockPos center,int radius,int cx,int cz) {
		LevelChunk chunk = level.getChunk(cx,cz);
		int sections = chunk.getSections().length;
		// Sections are tracked with one bit each in a long, so more than 64 cannot be represented.
		if (sections > 64)
			throw new IllegalStateException("Folkvangr dimension exceeds 64 sections");
		// The 64 case is separate because 1L<<64 shifts by 0 in Java, giving 1 and then 0 after
		// the subtraction; e.g. 24 sections set the low 24 bits.
		long allOnline = sections==64?-1L:(1L<<sections)-1L;
		SectionSnapshot snapshot = SectionSnapshot.capture(chunk,allOnline);
		Long2ObjectOpenHashMap<BlockState> removed = new Long2ObjectOpenHashMap<>();
		LongArrayList external = new LongArrayList();
		long dirtyOnline = 0L;
		int min = level.getMinY();
		for (int idx = 0; idx < sections; idx++) {
			if (snapshot.sections[idx].hasOnlyAir())
				continue;
			ConcurrentBitSet allowed = new ConcurrentBitSet(4096);
			int sectionBase = min+idx*16;
			for (int lx = 0; lx < 16; lx++) {
				for (int lz = 0; lz < 16; lz++) {
					long xx = (long)(cx*16+lx)-center.getX();
					long zz = (long)(cz*16+lz)-center.getZ();
					// value is r² minus the horizontal squared distance. Columns with value up to
					// 1 are skipped. The half-height is floor(sqrt(value - 1)); e.g. radius 10 at
					// offset (6,0) gives value 64 and half-height 7.
					double value = (double)radius*radius-xx*xx-zz*zz;
					if (value <= 1D)
						continue;
					int halfY = (int)Math.sqrt(value-1D);
					// The span is clipped to this section and never reaches the level's lowest
					// layer.
					int lower = Math.max(level.getMinY()+1,Math.max(sectionBase,center.getY()-halfY));
					int upper = Math.min(sectionBase+15,center.getY()+halfY);
					for (int y = lower; y <= upper; y++)
						allowed.set(LocalBlockIndex.pack(lx,y&15,lz));
				}
			}
			// Sections the carve reports as changed get their bit set for relighting.
			if (ChunkUtil.carveSnapshot(level,cx,cz,idx,snapshot,allowed,external,removed))
				dirtyOnline |= 1L<<idx;
		}
		if (removed.isEmpty())
			return;
		if (!snapshot.publish())
			throw new IllegalStateException("Synchronous Folkvangr carve lost section ownership");
		BlockState air = Blocks.AIR.defaultBlockState();
		LongArrayList recheck = new LongArrayList();
		for(Long2ObjectMap.Entry<BlockState> entry : removed.long2ObjectEntrySet()){
			BlockPos pos = BlockPos.of(entry.getLongKey());
			BlockState old = entry.getValue();
			// Positions that held a block entity go through replaceEmptied with client update
			// flags instead of the regular post-carve update.
			if (old.hasBlockEntity()) {
				ChunkUtil.replaceEmptied(level,pos,air,Block.UPDATE_CLIENTS);
				continue;
			}
			// Positions where postCarveBlockUpdate returns true are rechecked by the lighting
			// update.
			if (ChunkUtil.postCarveBlockUpdate(level,chunk,pos,old,air))
				recheck.add(entry.getLongKey());
		}
		CompletableFuture<?> lighting = ChunkUtil.updateLight(level,chunk,recheck,dirtyOnline);
		// The whole-chunk resend receives the lighting future.
		ChunkUtil.broadcastWholesaleResend(level,chunk.getPos().pack(),lighting);
	}
}
