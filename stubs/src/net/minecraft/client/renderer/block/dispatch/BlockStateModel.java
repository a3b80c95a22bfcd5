// Stand-in for Minecraft: net.minecraft.client.renderer.block.dispatch.BlockStateModel, written from the addon's callers.
package net.minecraft.client.renderer.block.dispatch;

public interface BlockStateModel {
    public interface UnbakedRoot {
    }
}
