/*
 * Draws one letter sign as an item, either by submitting the text directly or as a Flywheel item
 * visual. The constructor builds the letter's text component once, and each draw reuses it. Both
 * submit and getExtents centre on the glyph width and use two text passes half a unit apart, so
 * the reported extents cover both passes. createVisual passes the letter and display context to
 * LetterSignItemVisual, which does its own drawing and does not call submit.
 */
package com.cytavo.client.render;

import com.hbm.client.render.flywheel.ItemVisuals;
import com.cytavo.client.render.flywheel.LetterSignItemVisual;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.engine_room.flywheel.api.visual.ItemStackVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

public final class LetterSignItemRenderer implements SpecialModelRenderer<ItemDisplayContext>, ItemVisuals.Factory<ItemDisplayContext> {
	private final String letter;
	private final Component text;

	public LetterSignItemRenderer(String letter) {
		this.letter = letter;
		this.text = LetterSignGlyphs.text(letter);
	}

	@Override
	public @Nullable ItemDisplayContext extractArgument(ItemStack stack) {
		// No per-stack argument is extracted, so submit always receives null as context and draws
		// the same letter for every stack.
		return null;
	}

	@Override
	public void submit(@Nullable ItemDisplayContext context, PoseStack pose, SubmitNodeCollector collector, int light, int overlay, boolean foil, int color) {
		int width = LetterSignGlyphs.width(this.letter);
		pose.pushPose();
		// Centres the two passes. For width 5, the first starts at -2.5 - 0.25 = -2.75 and the
		// second, after the +0.5 shift, at -2.25, so they sit symmetrically about the middle.
		pose.translate(-width / 2f - 0.5f / 2f,0f,0f);
		collector.submitText(pose,0f,0f,this.text.getVisualOrderText(),false, Font.DisplayMode.NORMAL,light,-1,0x000000,color);
		// The second pass is the same text shifted half a unit right, matching layer 1 in
		// LetterSignPoses.centered.
		pose.translate(0.5f,0f,0f);
		collector.submitText(pose,0f,0f,this.text.getVisualOrderText(),false, Font.DisplayMode.NORMAL,light,-1,0x000000,color);
		pose.popPose();
	}

	@Override
	public void getExtents(Consumer<Vector3fc> acceptor) {
		int width = LetterSignGlyphs.width(this.letter);
		// Layers 0 and 1 reproduce the two offsets used by submit, so the extents cover both
		// copies of the text.
		for (int layer = 0; layer < 2; layer++)
			LetterSignGlyphs.extents(this.text,LetterSignPoses.centered(new Matrix4f(),width,layer),acceptor);
	}

	@Override
	public ItemStackVisual createVisual(VisualizationContext ctx, @Nullable ItemDisplayContext sideKey, ItemStack stack, ItemDisplayContext context, @Nullable ItemOwner owner) {
		return new LetterSignItemVisual(ctx,this.letter,context);
	}
}
