// Stand-in for Minecraft (com.mojang): com.mojang.renderpearl.api.pipeline.ColorTargetState, written from the addon's callers.
package com.mojang.renderpearl.api.pipeline;

public class ColorTargetState {
}
