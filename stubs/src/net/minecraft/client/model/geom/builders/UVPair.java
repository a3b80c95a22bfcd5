// Stand-in for Minecraft: net.minecraft.client.model.geom.builders.UVPair, written from the addon's callers.
package net.minecraft.client.model.geom.builders;

/** Packs a u,v pair of floats into one long (u in the high half). */
public final class UVPair {
    private UVPair() {
    }

    public static long pack(float u, float v) {
        return (long) Float.floatToIntBits(u) << 32 | Float.floatToIntBits(v) & 0xFFFFFFFFL;
    }

    public static float unpackU(long packed) {
        return Float.intBitsToFloat((int) (packed >>> 32));
    }

    public static float unpackV(long packed) {
        return Float.intBitsToFloat((int) packed);
    }
}
