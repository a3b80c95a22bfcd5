// Stand-in for the host mod (com.hbm): com.hbm.blocks.machine.ArcWelderBlock, written from the addon's callers.
package com.hbm.blocks.machine;

import com.hbm.blockentity.processing.ArcWelderBlockEntity;
import com.hbm.blocks.ModBlockEntities;
import com.hbm.blocks.TickingEntityBlock;
import com.hbm.blocks.multiblock.MultiblockCoreBlock;
import com.hbm.capability.CapabilityBlock;
import com.hbm.capability.MachineCaps;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The arc welder (a multiblock). */
public class ArcWelderBlock extends MultiblockCoreBlock implements TickingEntityBlock, CapabilityBlock {
    public ArcWelderBlock(Properties properties) {
        super(properties);
    }

    public MachineCaps caps() {
        return MachineCaps.of(ModBlockEntities.ARC_WELDER).powerIn().items();
    }

    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ArcWelderBlockEntity(pos, state);
    }
}
