/*
 * Puts an antimatter duct node and a power-accepting charger in one block. The block entity is an
 * AmatChargerBlockEntity, the capability set declares power input, and power contact is granted on
 * every side. Node creation and removal, fluid contact, debug lines and the look overlay are
 * handed to AmatDuctOperations, the same helper AmatPipeBlock uses, so both blocks share one node
 * model. On the server, placement creates the node first and then sets its fluid from the item's
 * stamp.
 */
package com.cytavo.blocks.network;

import com.hbm.blocks.TickingEntityBlock;
import com.hbm.blocks.network.FluidDuctBlock;
import com.hbm.blocks.network.FluidPipeBlock;
import com.hbm.capability.CapabilityBlock;
import com.hbm.capability.MachineCaps;
import com.hbm.interfaces.LookOverlay;
import com.cytavo.blockentity.network.AmatChargerBlockEntity;
import com.cytavo.blockentity.network.AmatDuctOperations;
import com.cytavo.blocks.CursedBlockEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;

import org.jspecify.annotations.Nullable;

/**
 * A duct segment and an antimatter charger in one block. It takes power from every side.
 */
public final class AmatChargerBlock extends FluidDuctBlock implements TickingEntityBlock, CapabilityBlock {

	public AmatChargerBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new AmatChargerBlockEntity(pos, state);
	}

	@Override
	public MachineCaps caps() {
		// The capability set is keyed to the AMAT_DUCT_CHARGER block entity type and adds only
		// power input.
		return MachineCaps.of(CursedBlockEntities.AMAT_DUCT_CHARGER).powerIn();
	}

	@Override
	public boolean hasPowerContact(Level level, BlockPos pos, BlockState state, Direction side) {
		// Unconditional, so a power connector on any of the six faces, in any block state, counts
		// as touching this block.
		return true;
	}

	@Override
	protected void createNodes(ServerLevel level, BlockPos pos, BlockState state) {
		AmatDuctOperations.create(level, pos);
	}

	@Override
	protected void destroyNodes(ServerLevel level, BlockPos pos) {
		AmatDuctOperations.destroy(level, pos);
	}

	@Override
	public boolean hasFluidContact(Level level, BlockPos pos, BlockState state, Direction side, Fluid fluid) {
		// Contact follows AmatDuctOperations.contact rather than the base duct rule, so it matches
		// the plain antimatter duct.
		return AmatDuctOperations.contact(level, pos, side, fluid);
	}

	@Override
	public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer,
							ItemStack stack) {
		super.setPlacedBy(level, pos, state, placer, stack);
		// Node work runs only on the server level; the client only gets the base placement logic
		// above.
		if (level instanceof ServerLevel server) {
			// Seed the node with the fluid stamped on the placed item
			createNodes(server, pos, state);
			// The node was created on the line before, so the fluid type has a node to act on.
			AmatDuctOperations.type(server, pos, FluidPipeBlock.stampedFluid(stack), false);
		}
	}

	@Override
	public @Nullable List<Component> getDebugInfo(Level level, BlockPos pos) {
		return AmatDuctOperations.debug(level, pos);
	}

	@Override
	public void buildLookOverlay(Level level, BlockPos pos, LookOverlay info) {
		// The base overlay rows come first, then the antimatter-specific rows.
		super.buildLookOverlay(level, pos, info);
		AmatDuctOperations.overlay(level, pos, info);
	}
}
