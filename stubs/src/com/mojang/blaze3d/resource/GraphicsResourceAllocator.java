// Stand-in for Minecraft (com.mojang): com.mojang.blaze3d.resource.GraphicsResourceAllocator, written from the addon's callers.
package com.mojang.blaze3d.resource;

/** Named by MixinLevelRenderer's target descriptor for FrameGraphBuilder.execute. */
public interface GraphicsResourceAllocator {
}
