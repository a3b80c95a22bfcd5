// Stand-in for the host mod (com.hbm): com.hbm.blocks.machine.DestroyedZirnoxBlock, written from the addon's callers.
package com.hbm.blocks.machine;

import com.hbm.blocks.multiblock.MultiblockCoreBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/** The wreck a ZIRNOX reactor leaves; it keeps the reactor's footprint. */
public class DestroyedZirnoxBlock extends MultiblockCoreBlock {
    public DestroyedZirnoxBlock(Properties properties) {
        super(properties);
    }

    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return null;
    }
}
