/*
 * Fluid block entity whose kind follows its peripheral block: an INLET block makes an inlet, every
 * other kind an outlet.
 */
package com.cytavo.blockentity.machine.pwr;

import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.blocks.machine.pwr.PWRPeripheralBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public final class PWROccsBlockEntity extends PWRFluidBlockEntity {
	public PWROccsBlockEntity(BlockPos position,BlockState state) {
		super(
			CursedBlockEntities.LWR_OCCS.get(),position,state,
			((PWRPeripheralBlock)state.getBlock()).kind == PWRPeripheralBlock.Kind.INLET ? Kind.INLET : Kind.OUTLET
		);
	}
}
