/*
 * Core block of a multiblock heater whose block entity is RTGHeaterBlockEntity. Items are exposed
 * both on the core and at the structure's cells. The look overlay resolves any looked-at part of
 * the structure to its core and prints the heater's stored heat and heat generation. A neighbour
 * change on any cell makes the core's entity refresh the heat below it.
 */
package com.cytavo.blocks.machine;

import com.hbm.blocks.TickingEntityBlock;
import com.hbm.blocks.multiblock.MultiblockCoreBlock;
import com.hbm.blocks.multiblock.MultiblockSurface;
import com.hbm.capability.CapabilityBlock;
import com.hbm.capability.MachineCaps;
import com.hbm.interfaces.LookOverlay;
import com.hbm.interfaces.LookOverlayProvider;
import com.hbm.util.ChunkUtil;
import com.cytavo.blockentity.machine.RTGHeaterBlockEntity;
import com.cytavo.blocks.CursedBlockEntities;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class RTGHeaterBlock extends MultiblockCoreBlock implements TickingEntityBlock, CapabilityBlock, LookOverlayProvider {
public RTGHeaterBlock(BlockBehaviour.Properties properties) {
	super(properties);
}

@Override
public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
	return new RTGHeaterBlockEntity(pos, state);
}

@Override
public MachineCaps caps() {
	return MachineCaps.of(CursedBlockEntities.HEATER_RT).items().itemsAtCells();
}

@Override
public void buildLookOverlay(Level level, BlockPos pos, LookOverlay info) {
	// A null state, or a position that maps to no core, ends the overlay with nothing added.
	BlockState state = ChunkUtil.blockStateIfLoaded(level, pos);
	if (state == null) return;
	BlockPos core = MultiblockSurface.coreOfAny(level, pos, state);
	if (core == null) return;
	if (ChunkUtil.blockEntityIfLoaded(level, core) instanceof RTGHeaterBlockEntity heater) {
		// Numbers are grouped under Locale.ROOT, so 1234567 shows as 1,234,567 whatever the
		// client's locale is.
		info.title(getName())
			.row(Component.translatable("cytavo.heat.tu", String.format(Locale.ROOT, "%,d", heater.heatEnergy)))
			.row(Component.translatable("cytavo.heat.generation", String.format(Locale.ROOT, "%,d", heater.heatGeneration)));
	}
}

@Override
public boolean wantsNeighborUpdates() {
	// Returning true pairs with cellNeighborChanged below, which is where the heater reacts to
	// neighbour changes.
	return true;
}

@Override
public void cellNeighborChanged(ServerLevel level, BlockPos corePos, BlockPos changedCell) {
	BlockEntity be = level.getBlockEntity(corePos);
	// The changed cell's position is ignored. Any change triggers a full refreshHeatBelow on the
	// core.
	if (be instanceof RTGHeaterBlockEntity heater) heater.refreshHeatBelow();
}
}
