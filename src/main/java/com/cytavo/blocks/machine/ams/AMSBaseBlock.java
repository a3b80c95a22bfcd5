/*
 * Core block for the AMS base machine. It adds its own boolean BALEFIRE flag to the block state,
 * defaulting to false, and creates an AMSBaseBlockEntity for each placed block. Its capability set
 * mirrors the emitter and limiter set in AMSDriverBlock, but with powerOut in place of powerIn.
 */
package com.cytavo.blocks.machine.ams;

import com.hbm.capability.MachineCaps;
import com.cytavo.blockentity.machine.ams.AMSBaseBlockEntity;
import com.cytavo.blocks.CursedBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public final class AMSBaseBlock extends AMSBlock {
	public AMSBaseBlock(BlockBehaviour.Properties properties) {
		super(properties);
		// The property already exists at this point because the Block constructor builds the state
		// definition through createBlockStateDefinition.
		registerDefaultState(defaultBlockState().setValue(BALEFIRE,false));
	}
	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block,BlockState> builder) {
		super.createBlockStateDefinition(builder);
		// This block has no SKIN property, so balefireSkin and visualState fall back to BALEFIRE
		// here, and without it their getValue and setValue calls would throw.
		builder.add(BALEFIRE);
	}
	@Override
	public BlockEntity newBlockEntity(BlockPos pos,BlockState state) {
		return new AMSBaseBlockEntity(pos,state);
	}
	@Override
	public MachineCaps caps() {
		return MachineCaps.of(CursedBlockEntities.AMS_BASE)
			.powerOut()
			.fluidIn()
			.itemsAtCells()
			.fe();
	}
}
