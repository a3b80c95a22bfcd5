// Stand-in for Minecraft: net.minecraft.client.renderer.state.gui.GuiRenderState, written from the addon's callers.
package net.minecraft.client.renderer.state.gui;

public class GuiRenderState {
    /**
     * Drops elements here; Minecraft records them.
     */
    public void addGuiElement(GuiElementRenderState element) {
    }

    public void addItem(GuiItemRenderState item) {
    }
}
