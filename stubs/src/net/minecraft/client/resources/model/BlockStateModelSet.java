// Stand-in for Minecraft: net.minecraft.client.resources.model.BlockStateModelSet, written from the addon's callers.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.world.level.block.state.BlockState;

public class BlockStateModelSet {
    public BlockStateModel get(BlockState state) {
        // Always null in this stub; Minecraft returns the state's baked model.
        return null;
    }
}
