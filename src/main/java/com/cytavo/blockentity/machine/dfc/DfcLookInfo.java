/*
 * Fills a look overlay for DFC emitters and receivers. It shows the block name, the fill of the
 * coolant input and exhaust tanks, and a cooling hint. It does nothing when DFC content is
 * disabled or the looked-at block entity is neither kind.
 */
package com.cytavo.blockentity.machine.dfc;

import com.hbm.blockentity.machine.dfc.DfcEmitterBlockEntity;
import com.hbm.blockentity.machine.dfc.DfcReceiverBlockEntity;
import com.hbm.interfaces.LookOverlay;
import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.inventory.fluid.tank.FluidTankNTM;
import com.hbm.util.TooltipStyle;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/// Provides the look information for both receivers and emitters. This includes
/// the input and output cooling.
public final class DfcLookInfo{
	private DfcLookInfo(){}

	/**
	 * Rows are added in a fixed order: title, input tank, output tank, then the cooling hint.
	 */
	public static void populate(Level level, BlockPos position, LookOverlay info){
		if(!DfcRuntimeData.enabled()) return;
		BlockEntity block = level.getBlockEntity(position);
		FluidTankNTM input;
		FluidTankNTM output;
		if(block instanceof DfcEmitterBlockEntity emitter){
			input = emitter.tank;
			output = emitter.dfc$exhaust();
		} else if(block instanceof DfcReceiverBlockEntity receiver){
			input = receiver.tank;
			output = receiver.dfc$exhaust();
		} else return;
		info.title(Component.translatable(block.getBlockState().getBlock().getDescriptionId()));
		info.row(Component.translatable("overlay.cytavo.dfc.coolant_input",
				NTMFluidProperties.getDisplayName(input.getTankType()), input.getFill(), input.getMaxFill()));
		info.row(Component.translatable("overlay.cytavo.dfc.coolant_output",
				NTMFluidProperties.getDisplayName(output.getTankType()), output.getFill(), output.getMaxFill()));
		// The hint text is split into separate overlay rows by `TooltipStyle.lines`.
		for(Component line : TooltipStyle.lines(Component.translatable("info.dfc.cooling")))
			info.row(line);
	}
}
