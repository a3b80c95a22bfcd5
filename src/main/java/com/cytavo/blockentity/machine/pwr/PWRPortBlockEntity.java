/*
 * Fluid block entity registered as the port type and always created with the loop kind.
 */
package com.cytavo.blockentity.machine.pwr;

import com.cytavo.blocks.CursedBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public final class PWRPortBlockEntity extends PWRFluidBlockEntity {
	public PWRPortBlockEntity(BlockPos position,BlockState state) {
		super(CursedBlockEntities.LWR_PORT.get(),position,state,Kind.LOOP);
	}
}
