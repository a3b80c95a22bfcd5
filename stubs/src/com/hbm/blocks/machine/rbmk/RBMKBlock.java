// Stand-in for the host mod (com.hbm): com.hbm.blocks.machine.rbmk.RBMKBlock, written from the addon's callers.
package com.hbm.blocks.machine.rbmk;

import com.hbm.blockentity.machine.rbmk.RBMKBaseBlockEntity;
import com.hbm.blocks.TickingEntityBlock;
import com.hbm.capability.CapabilityBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** An RBMK column block: moderated (graphite) or not; its block entity is the column. */
public abstract class RBMKBlock extends Block implements TickingEntityBlock, CapabilityBlock {
    public final boolean moderated;

    protected RBMKBlock(Properties properties, boolean moderated) {
        super(properties);
        this.moderated = moderated;
    }

    /** The column's block entity type. */
    protected abstract BlockEntityType<? extends RBMKBaseBlockEntity> beType();

    /** A new column block entity. */
    protected abstract RBMKBaseBlockEntity createCore(BlockPos pos, BlockState state);

    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return createCore(pos, state);
    }
}
