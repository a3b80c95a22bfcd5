// Stand-in for Minecraft: net.minecraft.client.color.block.BlockTintSource, written from the addon's callers.
package net.minecraft.client.color.block;

public interface BlockTintSource {
}
