// Stand-in for Minecraft (com.mojang): com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline, written from the addon's callers.
package com.mojang.renderpearl.api.pipeline;

public interface CompiledRenderPipeline {
}
