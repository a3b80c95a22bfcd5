// Stand-in for the host mod (com.hbm): com.hbm.blocks.TickingEntityBlock, written from the addon's callers.
package com.hbm.blocks;

import com.hbm.registration.Reg;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A block whose block entity ticks with the ticker its type was registered with (Reg.BeHandle). */
public interface TickingEntityBlock extends EntityBlock {
    default <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return Reg.ticker(type, level.isClientSide());
    }

    /** Whether a bulk world edit must treat this state as a ticking block. */
    default boolean bulkTickingRelevant(BlockState state) {
        return true;
    }
}
