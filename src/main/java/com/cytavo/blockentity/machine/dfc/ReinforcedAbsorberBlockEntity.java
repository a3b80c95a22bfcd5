/*
 * A receiver block entity that passes the reinforced absorber block entity type to the receiver
 * constructor and adds no other behaviour.
 */
package com.cytavo.blockentity.machine.dfc;

import com.hbm.blockentity.machine.dfc.DfcReceiverBlockEntity;
import com.cytavo.blocks.CursedBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/// Reinforced absorber.
public final class ReinforcedAbsorberBlockEntity extends DfcReceiverBlockEntity{
	public ReinforcedAbsorberBlockEntity(BlockPos position, BlockState state){
		super(CursedBlockEntities.DFC_REINFORCED.get(), position, state);
	}
}
