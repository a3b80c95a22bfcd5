// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.rbmk.RBMKBoilerBlockEntity, written from the addon's callers.
package com.hbm.blockentity.machine.rbmk;

import com.hbm.blocks.ModBlockEntities;
import com.hbm.inventory.fluid.NTMFluids;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** A boiler column: column heat boils feed water into steam. */
public class RBMKBoilerBlockEntity extends RBMKBoilingColumnBlockEntity {
    public RBMKBoilerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.RBMK_BOILER.get(), pos, state, NTMFluids.WATER, 10_000, NTMFluids.STEAM, 1_000_000);
    }

    public RBMKColumnType columnType() {
        return RBMKColumnType.BOILER;
    }
}
