// Stand-in for Minecraft: net.minecraft.client.renderer.state.gui.GuiItemRenderState, written from the addon's callers.
package net.minecraft.client.renderer.state.gui;

public class GuiItemRenderState {
}
