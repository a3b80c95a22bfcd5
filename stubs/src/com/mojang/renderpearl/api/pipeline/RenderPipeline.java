// Stand-in for Minecraft (com.mojang): com.mojang.renderpearl.api.pipeline.RenderPipeline, written from the addon's callers.
package com.mojang.renderpearl.api.pipeline;

public class RenderPipeline {
    public static class Builder {
    }
}
