// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.HeaterFireboxBlockEntity, written from the addon's callers.
package com.hbm.blockentity.machine;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** The firebox: two fuel slots, moderate heat. */
public class HeaterFireboxBlockEntity extends FireboxBaseBlockEntity {
    public HeaterFireboxBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, 2);
    }

    public int getMaxHeat() {
        return 100_000;
    }

    protected int heatRate() {
        return 100;
    }
}
