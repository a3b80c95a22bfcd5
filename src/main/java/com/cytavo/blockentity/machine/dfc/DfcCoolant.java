/*
 * Each successful call moves a fixed amount from input to output: 20 for cryogel and 2000 for cold
 * perfluoromethyl. The output is clamped at its capacity, so any overflow is lost. Any other
 * fluid, or too little fill (15 cryogel, for example), replaces the block with osmiridium fluid
 * and returns false.
 */
package com.cytavo.blockentity.machine.dfc;

import com.hbm.inventory.fluid.NTMFluids;
import com.hbm.inventory.fluid.tank.FluidTankNTM;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.blocks.fluid.CursedOsmiridiumBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class DfcCoolant {
	private DfcCoolant() {
	}

	public static boolean consume(Level level, BlockPos position, FluidTankNTM input, FluidTankNTM output) {
		int amount = input.getTankType() == NTMFluids.CRYOGEL
				? 20
				: input.getTankType() == NTMFluids.PERFLUOROMETHYL_COLD ? 2000 : 0;
		if (amount != 0 && input.getFill() >= amount) {
			input.setFill(input.getFill() - amount);
			output.setFill(Math.min(output.getMaxFill(), output.getFill() + amount));
			return true;
		}
		level.setBlockAndUpdate(
				position,
				((CursedOsmiridiumBlock)CursedBlocks.OSMIRIDIUM_FLUID.get()).defaultBlockState()
		);
		return false;
	}
}
