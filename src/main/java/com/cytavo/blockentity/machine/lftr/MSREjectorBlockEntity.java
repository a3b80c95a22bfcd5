/*
 * Each server tick, this block entity offers its tank's fluid to the fluid network through the
 * block in front of it. The front is the block state's FACING direction. That same face is the
 * only side that accepts network connections, and the tank is returned as the sending tank for any
 * fluid. The native storage wraps the same tank with a filter that admits every fluid.
 */
package com.cytavo.blockentity.machine.lftr;

import com.cytavo.blockentity.network.FFNetwork;
import com.cytavo.blockentity.network.FFProvider;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.blocks.machine.lftr.MSRDirectionalBlock;
import com.cytavo.inventory.fluid.CursedTaggedFluidCapabilities;
import com.cytavo.inventory.fluid.TaggedFluidTank;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;

import org.jspecify.annotations.Nullable;

public final class MSREjectorBlockEntity extends MSRBlockEntity implements FFProvider {
	/**
	 * The filter passed here returns true for every fluid, so this storage places no restriction
	 * on fluid type.
	 */
	private final Storage<FluidVariant> nativeStore = CursedTaggedFluidCapabilities.create(tank, false, true, fluid -> true);

	public MSREjectorBlockEntity(BlockPos position, BlockState state) {
		super(CursedBlockEntities.MSR_EJECTOR.get(), position, state, 1000, TaggedFluidTank.FillMode.EXACT);
	}

	public Direction direction() {
		return getBlockState().getValue(MSRDirectionalBlock.FACING);
	}
	public Storage<FluidVariant> nativeStore() { return nativeStore; }
	/**
	 * A null side is accepted along with the facing side, so side-independent queries and the
	 * front face are the only ones that connect.
	 */
	@Override public boolean canConnectFF(@Nullable Direction side) { return side == null || side == direction(); }
	@Override public TaggedFluidTank sending(Fluid fluid) { return tank; }
	@Override public void tickServer() {
		super.tickServer();
		// The removal check comes after super.tickServer, so a block removed during that call does
		// not push fluid. The target is the neighbour one block along the facing direction.
		if (!isRemoved()) FFNetwork.provide((ServerLevel)level,this,tank,worldPosition.relative(direction()),direction());
	}
}
