/*
 * Gives each block of a chunk a one-in-a-hundred chance to give way when it lacks support.
 * selectedChunk scans every column from the level's lowest to highest y and hands each state to
 * tryCollapse. tryCollapse filters by radiation resistance, the random roll, the block below and
 * the StructuralIntegrity simulation before acting. Full opaque blocks fall and land lower down;
 * every other block that gets through is destroyed with drops.
 */
package com.cytavo.handler.seismic;

import com.hbm.handler.radiation.RadiationSystemNT;
import com.hbm.handler.threading.TargetPoint;
import com.hbm.packet.PacketWire;
import com.hbm.util.ChunkUtil;
import com.cytavo.packet.SeismicCollapsePayload;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Randomly collapses unsupported blocks in a selected chunk.
 */
public final class ImpactSeismic {
	private ImpactSeismic(){}
	/**
	 * Work grows with the level's height, since it visits 16 by 16 columns across the full y
	 * range, and one mutable position is reused for every lookup.
	 */
	public static void selectedChunk(ServerLevel level, LevelChunk chunk){
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
		final int minX = chunk.getPos().getMinBlockX();
		final int minZ = chunk.getPos().getMinBlockZ();
		for (int i = 0; i < 16; i++)
			for (int j = 0; j < 16; j++) {
				for (int k = level.getMinY(); k <= level.getMaxY(); k++) {
					pos.set(minX + i,k,minZ+ j);
					tryCollapse(level, pos, chunk.getBlockState(pos));
				}
			}
	}

	public static void tryCollapse(ServerLevel level, BlockPos pos, BlockState state){
		if (RadiationSystemNT.isRadResistant(state)) return;
		// Only a roll of 0 passes, one call in 100 on average.
		if (level.getRandom().nextInt(100)!=0) return;
		BlockState blockStateDown = ChunkUtil.blockStateIfLoaded(level, pos.below());
		if (blockStateDown == null) return;
		boolean fbcollision = state.isCollisionShapeFullBlock(level,pos);
		boolean opacity = state.isSolidRender();
		// A full, opaque block resting on a non-air block counts as supported and is left alone.
		if (!blockStateDown.isAir()&&opacity&&fbcollision)
			return;
		StructuralIntegrity.Simulation simulation = StructuralIntegrity.simulate(level,pos, null);
		// Both a null result and a ratio below 1.0 leave the block standing.
		if (simulation == null || simulation.maxRatio() < 1.0D)
			return;
		if (fbcollision&&opacity){
			BlockPos collapsePos = pos.immutable();
			// Walks down through air and through non-full blocks, which are destroyed with drops,
			// and stops at a full opaque block, an unloaded position or the build limit. For
			// example, a block at y 70 over air at 69 and 68 and stone at 67 ends at 68.
			while (true) {
				BlockPos neighborPos = collapsePos.below();
				if (!level.isInsideBuildHeight(neighborPos))
					break;
				BlockState state2 = ChunkUtil.blockStateIfLoaded(level, neighborPos);
				if (state2 == null) break;
				if (!state2.isAir()) {
					if (state2.isSolidRender() && state2.isCollisionShapeFullBlock(level,neighborPos))
						break;
					level.destroyBlock(neighborPos,true);
				}
				collapsePos = neighborPos;
			}
			// No position below could be entered, so the block stays.
			if (collapsePos.equals(pos)) return;
			level.setBlockAndUpdate(collapsePos,state); // collapse
			level.setBlockAndUpdate(pos,Blocks.AIR.defaultBlockState()); // remove old
			level.playSound(null, collapsePos, state.getSoundType().getPlaceSound(), SoundSource.BLOCKS, 1F, 1F);
			// The payload carries one column with its start and landing heights, and goes to
			// players within 128 blocks of the original position.
			PacketWire.sendToAllAround(new SeismicCollapsePayload(level.dimension().identifier(),pos.getX(),pos.getY(),collapsePos.getY(),pos.getZ()), new TargetPoint(level,pos.getX(),pos.getY(),pos.getZ(),128D));
		} else
			level.destroyBlock(pos,true);
	}
}
