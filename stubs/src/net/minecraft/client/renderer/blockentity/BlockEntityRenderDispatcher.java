// Stand-in for Minecraft: net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher, written from the addon's callers.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;

public class BlockEntityRenderDispatcher {
    /**
     * Always null; Minecraft looks up the type's renderer.
     */
    public <E extends BlockEntity, S extends BlockEntityRenderState> BlockEntityRenderer<E, S> getRenderer(E blockEntity) {
        return null;
    }
}
