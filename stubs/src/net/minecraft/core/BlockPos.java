// Stand-in for Minecraft: net.minecraft.core.BlockPos, written from the addon's callers.
package net.minecraft.core;

public class BlockPos {
    public static class MutableBlockPos {
    }
}
