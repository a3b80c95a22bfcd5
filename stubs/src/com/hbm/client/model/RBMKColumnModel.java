// Stand-in for the host mod (com.hbm): com.hbm.client.model.RBMKColumnModel, written from the addon's callers.
package com.hbm.client.model;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** The RBMK column block models. */
public final class RBMKColumnModel implements SimpleBlockModel {
    private final Kind kind;

    public RBMKColumnModel(Kind kind) {
        this.kind = kind;
    }

    @Override
    public BlockStateModel.UnbakedRoot root(Block block, BlockState state) {
        // Null here, where the host's model gives an unbaked root for the state.
        return null;
    }

    public enum Kind {
        FUEL
    }
}
