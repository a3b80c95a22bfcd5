// Stand-in for Minecraft (com.mojang): com.mojang.blaze3d.framegraph.FramePass, written from the addon's callers.
package com.mojang.blaze3d.framegraph;

public class FramePass {
}
