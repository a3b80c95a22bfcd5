// Stand-in for Minecraft (com.mojang): com.mojang.renderpearl.api.pipeline.BlendFunction, written from the addon's callers.
package com.mojang.renderpearl.api.pipeline;

public record BlendFunction(BlendFactor sourceColor, BlendFactor destColor, BlendFactor sourceAlpha, BlendFactor destAlpha) {
    public static final BlendFunction LIGHTNING = new BlendFunction(BlendFactor.SRC_ALPHA, BlendFactor.ONE);
    public static final BlendFunction TRANSLUCENT = new BlendFunction(BlendFactor.SRC_ALPHA, BlendFactor.ONE_MINUS_SRC_ALPHA, BlendFactor.ONE, BlendFactor.ONE_MINUS_SRC_ALPHA);

    public BlendFunction(BlendFactor source, BlendFactor dest) {
        this(source, dest, source, dest);
    }
}
