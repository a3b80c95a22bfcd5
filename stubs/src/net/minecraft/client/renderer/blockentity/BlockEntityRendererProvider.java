// Stand-in for Minecraft: net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider, written from the addon's callers.
package net.minecraft.client.renderer.blockentity;

public class BlockEntityRendererProvider<T, U> {
    public static class Context {
    }
}
