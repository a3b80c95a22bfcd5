// Stand-in for Minecraft: net.minecraft.util.LightCoordsUtil, written from the addon's callers.
package net.minecraft.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** Packed light for rendering: block light in bits 4-7, sky light in bits 20-23. */
public final class LightCoordsUtil {
    private LightCoordsUtil() {
    }

    public static int pack(int blockLight, int skyLight) {
        return blockLight << 4 | skyLight << 20;
    }

    public static int max(int first, int second) {
        return pack(Math.max(first >> 4 & 15, second >> 4 & 15), Math.max(first >> 20 & 15, second >> 20 & 15));
    }

    /** Client rendering only; gives full light here. */
    public static int getLightCoords(Level level, BlockPos pos) {
        return pack(15, 15);
    }
}
