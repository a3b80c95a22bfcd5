// Stand-in for Minecraft: net.minecraft.client.renderer.block.BlockAndTintGetter, written from the addon's callers.
package net.minecraft.client.renderer.block;

public interface BlockAndTintGetter {
}
