// Stand-in for Minecraft (com.mojang): com.mojang.renderpearl.api.pipeline.PrimitiveTopology, written from the addon's callers.
package com.mojang.renderpearl.api.pipeline;

public enum PrimitiveTopology {
    LINES,
    DEBUG_LINES,
    QUADS
}
