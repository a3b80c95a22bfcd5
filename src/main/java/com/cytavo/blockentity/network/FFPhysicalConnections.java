/*
 * Decides whether a side of a block touches a matching FF endpoint in a loaded chunk. A conductor
 * on that side counts only if it carries the same fluid. Otherwise a connector there, or at the
 * core of a folded multiblock cell, counts only if the touched block also exposes a Fabric sided
 * fluid storage on the incoming side. A view that is not a Level, or a target that is not loaded,
 * gives false.
 */
package com.cytavo.blockentity.network;

import com.hbm.blocks.multiblock.MultiblockSurface;
import com.hbm.util.ChunkUtil;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidStorage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;

public final class FFPhysicalConnections {
	private FFPhysicalConnections(){}
	public static boolean contact(LevelReader view,BlockPos position,Direction side,Fluid fluid){
		if(!(view instanceof Level level)) return false;
		BlockPos target = position.relative(side);
		net.minecraft.world.level.block.state.BlockState state = ChunkUtil.blockStateIfLoaded(level,target);
		if(state == null) return false; // target not loaded
		Direction incoming = side.getOpposite();
		FFConductor conductor = FFContracts.CONDUCTOR.at(level,target,state,incoming);
		if(conductor != null) return conductor.fluidType() == fluid;
		FFConnector carrier = FFContracts.CONNECTOR.at(level,target,state,incoming);
		if(carrier == null){
			// Folded multiblock cells defer to their core block.
			BlockPos owner = MultiblockSurface.coreOfFoldedCell(level,target,state);
			if(owner != null){
				net.minecraft.world.level.block.state.BlockState ownerState = ChunkUtil.blockStateIfLoaded(level,owner);
				if(ownerState != null) carrier = FFContracts.CONNECTOR.at(level,owner,ownerState,incoming);
			}
		}
		// The storage lookup uses the touched cell, not the core, even when the connector was
		// found at the core.
		return carrier != null && FluidStorage.SIDED.find(level,target,incoming) != null;
	}
}
