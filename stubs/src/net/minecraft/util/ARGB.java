// Stand-in for Minecraft: net.minecraft.util.ARGB, written from the addon's callers.
package net.minecraft.util;

/** Colours packed as 0xAARRGGBB. */
public final class ARGB {
    private ARGB() {
    }

    public static int color(int alpha, int red, int green, int blue) {
        return (alpha & 255) << 24 | (red & 255) << 16 | (green & 255) << 8 | blue & 255;
    }

    public static int colorFromFloat(float alpha, float red, float green, float blue) {
        // Rounds each channel to nearest, where the game floors it: 0.5 gives 128 here but 127 in
        // the game.
        return color(Math.round(alpha * 255.0F), Math.round(red * 255.0F), Math.round(green * 255.0F), Math.round(blue * 255.0F));
    }

    public static float redFloat(int color) {
        return (color >> 16 & 255) / 255.0F;
    }

    public static float greenFloat(int color) {
        return (color >> 8 & 255) / 255.0F;
    }

    public static float blueFloat(int color) {
        return (color & 255) / 255.0F;
    }

    public static int multiply(int first, int second) {
        return color((first >>> 24) * (second >>> 24) / 255, (first >> 16 & 255) * (second >> 16 & 255) / 255,
                (first >> 8 & 255) * (second >> 8 & 255) / 255, (first & 255) * (second & 255) / 255);
    }

    public static int opaque(int color) {
        return color | 0xFF000000;
    }
}
