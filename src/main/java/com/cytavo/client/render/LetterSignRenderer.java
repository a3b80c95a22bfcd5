/*
 * Renders placed letter signs through the block-entity path when Flywheel is not drawing them.
 * extractRenderState copies the letter, text, facing, dye colour and a retained flag into State.
 * submit returns at once when retained is set; otherwise it draws two offset text layers as
 * two-sided text. The single local matrix is shared across calls, and LetterSignPoses.world resets
 * it for each layer.
 */
package com.cytavo.client.render;

import com.hbm.client.render.HybridBlockEntityRenderState;
import com.cytavo.blockentity.LetterSignBlockEntity;
import com.cytavo.blocks.generic.LetterSignBlock;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.engine_room.flywheel.api.visualization.VisualizationManager;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

public final class LetterSignRenderer implements BlockEntityRenderer<LetterSignBlockEntity,LetterSignRenderer.State> {
	private final Font font;
	private final Matrix4f local = new Matrix4f();

	public LetterSignRenderer(BlockEntityRendererProvider.Context context) {
		this.font = context.font();
	}

	@Override
	public State createRenderState() {
		return new State();
	}

	@Override
	public void extractRenderState(LetterSignBlockEntity entity,State state,float partial,Vec3 camera,ModelFeatureRenderer.@Nullable CrumblingOverlay overlay) {
		BlockEntityRenderer.super.extractRenderState(entity,state,partial,camera,overlay);
		// The cast requires the block entity to sit on a LetterSignBlock; any other block throws
		// ClassCastException here.
		final var block = (LetterSignBlock)entity.getBlockState().getBlock();
		// This is a reference comparison, so the text component is rebuilt only when a different
		// letter string instance appears, and a reused state skips the glyph lookup.
		if (state.letter != block.letter()) {
			state.letter = block.letter();
			state.text = LetterSignGlyphs.text(state.letter);
		}
		state.facing = entity.getBlockState().getValue(LetterSignBlock.FACING);
		state.color = entity.color().getTextureDiffuseColor();
		// Retained means Flywheel's LetterSignVisual draws the sign. forceNative keeps this path
		// active even where visualization is supported.
		state.retained = !state.forceNative && VisualizationManager.supportsVisualization(entity.getLevel());
	}

	@Override
	public void submit(State state,PoseStack pose,SubmitNodeCollector collector,CameraRenderState ignored) {
		if (state.retained)
			return;
		final var width = LetterSignGlyphs.width(state.letter);
		// The two layers differ only by the half-unit shift applied in LetterSignPoses.centered.
		for (int layer = 0; layer < 2; layer++) {
			pose.pushPose();
			pose.mulPose(LetterSignPoses.world(this.local,state.facing,width,layer));
			CursedTextRenderTypes.submitTwoSided(collector,pose,this.font,state.text.getVisualOrderText(),state.color,state.lightCoords);
			pose.popPose();
		}
	}

	/**
	 * Fields are package-private and filled only by extractRenderState; text stays null until the
	 * first extraction.
	 */
	public static final class State extends HybridBlockEntityRenderState {
		String letter;
		Component text;
		Direction facing;
		int color;
		boolean retained;
	}
}
