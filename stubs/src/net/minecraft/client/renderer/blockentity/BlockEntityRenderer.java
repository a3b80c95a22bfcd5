// Stand-in for Minecraft: net.minecraft.client.renderer.blockentity.BlockEntityRenderer, written from the addon's callers.
package net.minecraft.client.renderer.blockentity;

public interface BlockEntityRenderer<T, U> {
}
