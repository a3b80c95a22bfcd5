/*
 * Wraps a GUI item render state so that items drawn by a CytavoFuelRenderer are queued as their
 * own GUI element instead of an ordinary item. It adds no vertices and no texture to the normal
 * GUI batch and only reports the wrapped item's scissor and bounds, which lets the GUI layer order
 * and clip it. PWRGuiFuelPass.draw receives the wrapper and renders the item itself.
 */
package com.cytavo.client.render;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.item.TrackingItemStackRenderState;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;
import net.minecraft.client.renderer.state.gui.GuiItemRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;

import org.jspecify.annotations.Nullable;

public record PWRGuiFuel(GuiItemRenderState item) implements GuiElementRenderState {
	/**
	 * Chooses per item between the wrapped element and the normal item queue.
	 */
	public static void enqueue(GuiRenderState renderState, GuiItemRenderState item) {
		TrackingItemStackRenderState state = item.itemStackRenderState();
		// Only an item with exactly one layer takes this path, and that layer's special renderer
		// must be a CytavoFuelRenderer other than Retained. Everything else goes to the normal
		// item queue.
		if (state.activeLayerCount == 1 && state.layers[0].specialRenderer instanceof CytavoFuelRenderer renderer && !(renderer instanceof CytavoFuelRenderer.Retained))
			renderState.addGuiElement(new PWRGuiFuel(item));
		else
			renderState.addItem(item);
	}

	@Override
	public void buildVertices(VertexConsumer vertices) {
	}

	@Override
	public RenderPipeline pipeline() {
		return RenderPipelines.GUI;
	}

	@Override
	public TextureSetup textureSetup() {
		return TextureSetup.noTexture();
	}

	@Override
	public @Nullable ScreenRectangle scissorArea() {
		// Clipping and placement come straight from the wrapped item.
		return item.scissorArea();
	}

	@Override
	public @Nullable ScreenRectangle bounds() {
		return item.bounds();
	}
}
