// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.rbmk.RBMKHeaterBlockEntity, written from the addon's callers.
package com.hbm.blockentity.machine.rbmk;

import com.hbm.blocks.ModBlockEntities;
import com.hbm.inventory.fluid.NTMFluids;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** A heater column: column heat heats its feed fluid (by the fluid's heating step). */
public class RBMKHeaterBlockEntity extends RBMKBoilingColumnBlockEntity {
    public RBMKHeaterBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.RBMK_HEATER.get(), pos, state, NTMFluids.COOLANT, 16_000, NTMFluids.COOLANT_HOT, 16_000);
    }

    public RBMKColumnType columnType() {
        return RBMKColumnType.HEATER;
    }
}
