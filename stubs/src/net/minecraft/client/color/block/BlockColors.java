// Stand-in for Minecraft: net.minecraft.client.color.block.BlockColors, written from the addon's callers.
package net.minecraft.client.color.block;

public class BlockColors {
}
