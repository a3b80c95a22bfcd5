// Stand-in for Minecraft: net.minecraft.core.SectionPos, written from the addon's callers.
package net.minecraft.core;

/** 16³ section coordinates; packing is Minecraft's: 22 bits x (top), 22 bits z, 20 bits y (bottom). */
public final class SectionPos {
    private SectionPos() {
    }

    public static int blockToSectionCoord(int block) {
        return block >> 4;
    }

    public static long asLong(int x, int y, int z) {
        return (x & 0x3FFFFFL) << 42 | (z & 0x3FFFFFL) << 20 | (y & 0xFFFFFL);
    }

    public static int x(long packed) {
        return (int) (packed >> 42);
    }

    public static int y(long packed) {
        return (int) (packed << 44 >> 44);
    }

    public static int z(long packed) {
        return (int) (packed << 22 >> 42);
    }
}
