// Stand-in for Minecraft (com.mojang): com.mojang.renderpearl.api.pipeline.UniformType, written from the addon's callers.
package com.mojang.renderpearl.api.pipeline;

public enum UniformType {
    UNIFORM_BUFFER,
    COMBINED_IMAGE_SAMPLER
}
