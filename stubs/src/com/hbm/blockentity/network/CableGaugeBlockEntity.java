// Stand-in for the host mod (com.hbm): com.hbm.blockentity.network.CableGaugeBlockEntity, written from the addon's callers.
package com.hbm.blockentity.network;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A gauge for the energy (HE) a network line moves. The getters are declared here, where the addon's mixin shadows them. */
public class CableGaugeBlockEntity extends NetworkGaugeBlockEntity {
    public CableGaugeBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public long getTransferredThisTick() {
        return transferredThisTick;
    }

    public long getTransferredLastInterval() {
        return transferredLastInterval;
    }
}
