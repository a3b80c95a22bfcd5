// Stand-in for Minecraft (com.mojang): com.mojang.renderpearl.api.pipeline.BlendFactor, written from the addon's callers.
package com.mojang.renderpearl.api.pipeline;

public enum BlendFactor {
    ZERO,
    ONE,
    SRC_COLOR,
    DST_COLOR,
    SRC_ALPHA,
    ONE_MINUS_SRC_ALPHA
}
