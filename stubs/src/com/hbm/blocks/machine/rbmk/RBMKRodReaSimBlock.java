// Stand-in for the host mod (com.hbm): com.hbm.blocks.machine.rbmk.RBMKRodReaSimBlock, written from the addon's callers.
package com.hbm.blocks.machine.rbmk;

import com.hbm.blockentity.machine.rbmk.RBMKBaseBlockEntity;
import com.hbm.blockentity.machine.rbmk.RBMKRodReaSimBlockEntity;
import com.hbm.blocks.ModBlockEntities;
import com.hbm.capability.MachineCaps;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A fuel column of the simulated reactor. */
public class RBMKRodReaSimBlock extends RBMKBlock {
    public RBMKRodReaSimBlock(Properties properties, boolean moderated) {
        super(properties, moderated);
    }

    public MachineCaps caps() {
        return MachineCaps.of(ModBlockEntities.RBMK_ROD_REASIM).items();
    }

    protected BlockEntityType<? extends RBMKBaseBlockEntity> beType() {
        return ModBlockEntities.RBMK_ROD_REASIM.get();
    }

    protected RBMKBaseBlockEntity createCore(BlockPos pos, BlockState state) {
        return new RBMKRodReaSimBlockEntity(pos, state);
    }
}
