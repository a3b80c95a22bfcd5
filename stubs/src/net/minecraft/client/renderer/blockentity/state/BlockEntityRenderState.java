// Stand-in for Minecraft: net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState, written from the addon's callers.
package net.minecraft.client.renderer.blockentity.state;

import net.minecraft.core.BlockPos;

public class BlockEntityRenderState {
    public BlockPos blockPos;
    public int lightCoords;
}
