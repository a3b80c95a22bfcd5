// Stand-in for Minecraft (com.mojang): com.mojang.blaze3d.framegraph.FrameGraphBuilder, written from the addon's callers.
package com.mojang.blaze3d.framegraph;

public class FrameGraphBuilder {
}
