// Stand-in for Minecraft (com.mojang): com.mojang.blaze3d.pipeline.RenderTarget, written from the addon's callers.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
}
