// Stand-in for Minecraft: net.minecraft.client.renderer.block.dispatch.BlockModelRotation, written from the addon's callers.
package net.minecraft.client.renderer.block.dispatch;

public class BlockModelRotation {
}
