// Stand-in for Minecraft (com.mojang): com.mojang.blaze3d.platform.NativeImage, written from the addon's callers.
package com.mojang.blaze3d.platform;

import java.io.IOException;
import java.io.InputStream;

/** ARGB pixels held in an int array. */
public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean useStbFree) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /**
     * Gives null here, unlike Minecraft, which decodes the image from the stream.
     */
    public static NativeImage read(InputStream stream) throws IOException {
        return null;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPixel(int x, int y) {
        return pixels[y * width + x];
    }

    public void setPixel(int x, int y, int color) {
        pixels[y * width + x] = color;
    }

    @Override
    public void close() {
    }
}
