// Stand-in for Minecraft (com.mojang): com.mojang.blaze3d.pipeline.TextureTarget, written from the addon's callers.
package com.mojang.blaze3d.pipeline;

public class TextureTarget {
}
