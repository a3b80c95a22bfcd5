// Stand-in for Minecraft: net.minecraft.core.QuartPos, written from the addon's callers.
package net.minecraft.core;

/** Biome ("quart", 4³) coordinates. */
public final class QuartPos {
    private QuartPos() {
    }

    public static int fromBlock(int block) {
        return block >> 2;
    }

    public static int toBlock(int quart) {
        return quart << 2;
    }
}
