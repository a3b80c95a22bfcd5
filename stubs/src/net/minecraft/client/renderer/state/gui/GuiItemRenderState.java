// Stand-in for Minecraft: net.minecraft.client.renderer.state.gui.GuiItemRenderState, written from the addon's callers.
package net.minecraft.client.renderer.state.gui;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.item.TrackingItemStackRenderState;
import org.joml.Matrix3x2f;

public record GuiItemRenderState(Matrix3x2f pose, TrackingItemStackRenderState itemStackRenderState, int x, int y,
        ScreenRectangle scissorArea, ScreenRectangle bounds) {
}
