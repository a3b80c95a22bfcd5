// Stand-in for the host mod (com.hbm): com.hbm.client.model.SimpleBlockModel, written from the addon's callers.
package com.hbm.client.model;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** A block model with nothing to prepare. */
public interface SimpleBlockModel extends BlockModel<Void> {
    BlockStateModel.UnbakedRoot root(Block block, BlockState state);

    @Override
    default Void prepare() {
        return null;
    }

    @Override
    default BlockStateModel.UnbakedRoot root(Void prepared, Block block, BlockState state) {
        return root(block, state);
    }
}
