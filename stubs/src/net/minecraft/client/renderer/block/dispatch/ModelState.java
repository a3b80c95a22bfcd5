// Stand-in for Minecraft: net.minecraft.client.renderer.block.dispatch.ModelState, written from the addon's callers.
package net.minecraft.client.renderer.block.dispatch;

public interface ModelState {
}
