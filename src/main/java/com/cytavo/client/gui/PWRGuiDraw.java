/*
 * Describes one GUI draw: its staged vertex buffer draw, render pipeline, texture setup and
 * optional scissor area, plus a nullable PWRGuiFuel value that can be read and replaced.
 */
package com.cytavo.client.gui;

import com.cytavo.client.render.PWRGuiFuel;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.StagedVertexBuffer;

import org.jspecify.annotations.Nullable;

public interface PWRGuiDraw {
	StagedVertexBuffer.Draw draw();
	RenderPipeline pipeline();
	TextureSetup textureSetup();
	@Nullable ScreenRectangle scissorArea();
	@Nullable PWRGuiFuel cytavo$guiFuel();
	void cytavo$guiFuel(PWRGuiFuel value);
}
