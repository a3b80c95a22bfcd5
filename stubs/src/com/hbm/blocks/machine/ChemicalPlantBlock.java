// Stand-in for the host mod (com.hbm): com.hbm.blocks.machine.ChemicalPlantBlock, written from the addon's callers.
package com.hbm.blocks.machine;

import com.hbm.blockentity.processing.ChemicalPlantBlockEntity;
import com.hbm.blocks.ModBlockEntities;
import com.hbm.blocks.TickingEntityBlock;
import com.hbm.blocks.multiblock.MultiblockCoreBlock;
import com.hbm.capability.CapabilityBlock;
import com.hbm.capability.MachineCaps;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The chemical plant (a multiblock). */
public class ChemicalPlantBlock extends MultiblockCoreBlock implements TickingEntityBlock, CapabilityBlock {
    public ChemicalPlantBlock(Properties properties) {
        super(properties);
    }

    public MachineCaps caps() {
        return MachineCaps.of(ModBlockEntities.CHEMICAL_PLANT).powerIn().fluidIn().fluidOut().items();
    }

    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ChemicalPlantBlockEntity(pos, state);
    }
}
