/*
 * One block class serves as either a test fluid source or a test fluid tank. The constructor flag
 * decides the block entity created, the declared capabilities and which entity type the look
 * overlay reads.
 */
package com.cytavo.blocks.test;

import com.hbm.blocks.TickingEntityBlock;
import com.hbm.capability.CapabilityBlock;
import com.hbm.capability.MachineCaps;
import com.hbm.interfaces.LookOverlay;
import com.hbm.interfaces.LookOverlayProvider;
import com.cytavo.blockentity.DebugFluidSourceBlockEntity;
import com.cytavo.blockentity.DebugFluidTankBlockEntity;
import com.cytavo.blocks.CursedBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class DebugFluidBlock extends Block implements TickingEntityBlock, CapabilityBlock, LookOverlayProvider {
	/**
	 * True makes this a source, false a tank; it is fixed per block instance.
	 */
	private final boolean source;

	public DebugFluidBlock(boolean source, BlockBehaviour.Properties properties) {
		super(properties);
		this.source = source;
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return source
				? new DebugFluidSourceBlockEntity(pos, state)
				: new DebugFluidTankBlockEntity(pos, state);
	}

	@Override
	public MachineCaps caps() {
		// A source declares fluid output and a tank fluid input, and both are marked selfProvided.
		return source
				? MachineCaps.of(CursedBlockEntities.TEST_FF_SOURCE).fluidOut().selfProvided()
				: MachineCaps.of(CursedBlockEntities.TEST_FF_TANK).fluidIn().selfProvided();
	}

	@Override
	public void buildLookOverlay(Level level, BlockPos pos, LookOverlay info) {
		// The overlay casts the block entity at pos according to the same flag, so a missing or
		// different entity there throws instead of showing an amount.
		int amount = source
				? ((DebugFluidSourceBlockEntity) level.getBlockEntity(pos)).tank.contents().amount()
				: ((DebugFluidTankBlockEntity) level.getBlockEntity(pos)).tank.contents().amount();
		info.title(
				Component.translatable(source ? "overlay.cytavo.debug.source" : "overlay.cytavo.debug.tank"),
				0xff00ff,
				0x400040);
		info.row(Component.translatable("gui.cytavo.ff.amount", amount));
	}
}
