// Stand-in for Minecraft (com.mojang): com.mojang.renderpearl.api.pipeline.DepthStencilState, written from the addon's callers.
package com.mojang.renderpearl.api.pipeline;

public record DepthStencilState(CompareOp depthTest, boolean writeDepth) {
    public static final DepthStencilState DEFAULT = new DepthStencilState(CompareOp.LESS_THAN_OR_EQUAL, true);
}
