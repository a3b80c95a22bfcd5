// Stand-in for Minecraft (com.mojang): com.mojang.blaze3d.framegraph.FrameGraphBuilder, written from the addon's callers.
package com.mojang.blaze3d.framegraph;

import com.mojang.blaze3d.resource.GraphicsResourceAllocator;

public class FrameGraphBuilder {
    /**
     * Gives null here, unlike Minecraft, which returns a new pass.
     */
    public FramePass addPass(String name) {
        return null;
    }

    public void execute(GraphicsResourceAllocator allocator, Inspector inspector) {
    }

    public interface Inspector {
    }
}
