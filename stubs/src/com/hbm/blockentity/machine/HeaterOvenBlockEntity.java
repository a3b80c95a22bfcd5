// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.HeaterOvenBlockEntity, written from the addon's callers.
package com.hbm.blockentity.machine;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** The heating oven: two fuel slots, more heat. */
public class HeaterOvenBlockEntity extends FireboxBaseBlockEntity {
    public HeaterOvenBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, 2);
    }

    public int getMaxHeat() {
        return 500_000;
    }

    protected int heatRate() {
        return 500;
    }
}
