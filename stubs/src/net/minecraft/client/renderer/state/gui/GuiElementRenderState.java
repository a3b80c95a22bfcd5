// Stand-in for Minecraft: net.minecraft.client.renderer.state.gui.GuiElementRenderState, written from the addon's callers.
package net.minecraft.client.renderer.state.gui;

public interface GuiElementRenderState {
}
