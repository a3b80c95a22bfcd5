// Stand-in for Minecraft: net.minecraft.client.renderer.block.BlockModelLighter, written from the addon's callers.
package net.minecraft.client.renderer.block;

public class BlockModelLighter {
    public static void enableCaching() {
    }

    public static void clearCache() {
    }
}
