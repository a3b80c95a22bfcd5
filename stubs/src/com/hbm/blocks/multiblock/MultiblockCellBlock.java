// Stand-in for the host mod (com.hbm): com.hbm.blocks.multiblock.MultiblockCellBlock, written from the addon's callers.
package com.hbm.blocks.multiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A cell of a multiblock: an outer block of the structure that belongs to a core (recorded in
 * {@link MultiblockSurface}). Using it uses the core (a door's cell uses the door); removing it tears the structure down.
 */
public class MultiblockCellBlock extends Block {
    private final CellBuckets.Plain bucket;

    public MultiblockCellBlock(CellBuckets.Plain bucket, Properties properties) {
        super(properties);
        this.bucket = bucket;
    }

    public CellBuckets.Plain bucket() {
        return bucket;
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        BlockPos core = MultiblockSurface.coreOfAny(level, pos, state);
        if (core == null) return InteractionResult.PASS;
        BlockState coreState = level.getBlockState(core);
        return coreState.getBlock() instanceof MultiblockCoreBlock block ? block.useAtCore(coreState, level, core, player, hit)
                : coreState.useWithoutItem(level, player, new BlockHitResult(hit.getLocation(), hit.getDirection(), core, false));
    }

    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean moving) {
        super.affectNeighborsAfterRemoval(state, level, pos, moving);
        MultiblockCoreBlock.cellRemoved(level, pos);
    }
}
