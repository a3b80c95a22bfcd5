// Stand-in for Minecraft (com.mojang): com.mojang.blaze3d.framegraph.FramePass, written from the addon's callers.
package com.mojang.blaze3d.framegraph;

import com.mojang.blaze3d.resource.ResourceHandle;

public interface FramePass {
    <T> ResourceHandle<T> readsAndWrites(ResourceHandle<T> handle);

    void executes(Runnable task);
}
