// Stand-in for Minecraft: net.minecraft.client.color.block.BlockTintSources, written from the addon's callers.
package net.minecraft.client.color.block;

public class BlockTintSources {
    public static BlockTintSource constant(int color) {
        return state -> color;
    }
}
