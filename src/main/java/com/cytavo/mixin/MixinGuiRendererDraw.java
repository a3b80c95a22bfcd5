/*
 * Attaches an optional PWR fuel element to each GuiRenderer draw record through PWRGuiDraw.
 * MixinGuiRenderer sets it when a fuel element is meshed and reads it when a draw range is
 * executed to find the draws that need the separate fuel pass.
 */
package com.cytavo.mixin;

import com.cytavo.client.gui.PWRGuiDraw;
import com.cytavo.client.render.PWRGuiFuel;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.StagedVertexBuffer;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

@Mixin(targets = "net.minecraft.client.gui.render.GuiRenderer$Draw")
public abstract class MixinGuiRendererDraw implements PWRGuiDraw {
	@Shadow public abstract StagedVertexBuffer.Draw draw();
	@Shadow public abstract RenderPipeline pipeline();
	@Shadow public abstract TextureSetup textureSetup();
	@Shadow public abstract @Nullable ScreenRectangle scissorArea();

	/**
	 * Null for ordinary draws; only the setter below assigns it.
	 */
	@Unique private @Nullable PWRGuiFuel cytavo$guiFuel;

	@Override
	public @Nullable PWRGuiFuel cytavo$guiFuel() {
		return cytavo$guiFuel;
	}

	@Override
	public void cytavo$guiFuel(PWRGuiFuel type) {
		cytavo$guiFuel = type;
	}
}
