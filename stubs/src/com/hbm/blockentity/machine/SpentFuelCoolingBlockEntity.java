// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.SpentFuelCoolingBlockEntity, written from the addon's callers.
package com.hbm.blockentity.machine;

import com.hbm.blockentity.MachineBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** The spent fuel pool: once a second each stored stack cools by the seconds it has spent there. */
public class SpentFuelCoolingBlockEntity extends MachineBlockEntity {
    public SpentFuelCoolingBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int slots) {
        super(type, pos, state, slots);
    }

    public void tickServer() {
        if (level.getGameTime() % 20L != 0L) return;
        for (int slot = 0; slot < getContainerSize(); slot++) {
            ItemStack stack = getItem(slot);
            if (!stack.isEmpty()) beforeCoolingStack(stack, 1);
        }
    }

    /** Cools one stack for the given seconds (the pool's own fuel items have no decay to lose here). */
    protected void beforeCoolingStack(ItemStack stack, int seconds) {
    }
}
