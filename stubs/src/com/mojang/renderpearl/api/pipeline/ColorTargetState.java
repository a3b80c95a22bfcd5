// Stand-in for Minecraft (com.mojang): com.mojang.renderpearl.api.pipeline.ColorTargetState, written from the addon's callers.
package com.mojang.renderpearl.api.pipeline;

public record ColorTargetState(BlendFunction blendFunction, boolean writeRed, boolean writeGreen, boolean writeBlue, boolean writeAlpha) {
    public static final ColorTargetState DEFAULT = new ColorTargetState(null);

    public ColorTargetState(BlendFunction blendFunction) {
        this(blendFunction, true, true, true, true);
    }
}
