/*
 * Animates the valve handle on the client only. Each client tick, frame steps one unit toward 10
 * or toward 0 depending on the block's OPEN property. angle() blends the previous and current
 * steps into a rotation.
 */
package com.cytavo.blockentity.network;

import com.hbm.blockentity.BlockEntityTicks;
import com.hbm.blockentity.GraphResident;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.blocks.network.DuctValveBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class DuctValveBlockEntity extends BlockEntity implements BlockEntityTicks, GraphResident {
	@Override
	public void onGraphLoad(ServerLevel level) {
		((DuctValveBlock)getBlockState().getBlock()).restoreNode(level,worldPosition,getBlockState());
	}

	/**
	 * Interpolates between the two steps and maps step 0 to 90 degrees and step 10 to 0. Previous
	 * 4, current 5 and partialTicks 0.5 give 4.5, so the result is (10-4.5)*9 = 49.5.
	 */
	public static float angle(int frame,float partialTicks) {
		int previous = frame >>> 4;
		return (10 - (previous + ((frame & 0xF) - previous)*partialTicks)) * 9F;
	}

	// Previous frame in the high nibble, current frame (0..10) in the low nibble
	private volatile int frame;

	public DuctValveBlockEntity(BlockPos pos,BlockState state) { super(CursedBlockEntities.FLUID_DUCT_VALVE.get(),pos,state); }

	public int frame() { return frame; }

	@Override
	public void tickClient() { frame = (frame&0xF) << 4 | Math.clamp((frame&0xF) + (getBlockState().getValue(DuctValveBlock.OPEN) ? 1 : -1),0,10); }
}
