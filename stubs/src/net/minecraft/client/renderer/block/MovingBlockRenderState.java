// Stand-in for Minecraft: net.minecraft.client.renderer.block.MovingBlockRenderState, written from the addon's callers.
package net.minecraft.client.renderer.block;

public class MovingBlockRenderState {
}
