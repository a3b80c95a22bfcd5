/*
 * Draws the fluorescent light block entity through the vanilla block-entity renderer when Flywheel
 * visuals are not in use. extractRenderState fills a State each frame with light, facing and mesh
 * parts, and submit reads only that State. When native rendering is not forced and the level
 * supports visualization, submit returns at once and the retained visual draws the light instead.
 */
package com.cytavo.client.render;

import com.hbm.client.render.HybridBlockEntityRenderState;
import com.cytavo.blockentity.FluorescentLightBlockEntity;
import com.cytavo.blocks.generic.FluorescentLightBlock;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.engine_room.flywheel.api.visualization.VisualizationManager;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class FluorescentLightRenderer
	implements BlockEntityRenderer<FluorescentLightBlockEntity, FluorescentLightRenderer.State> {
	@Override
	public State createRenderState() {
		return new State();
	}

	public boolean shouldRenderOffScreen() {
		return true;
	}

	@Override
	public void extractRenderState(
		FluorescentLightBlockEntity entity, State state, float partialTick, Vec3 cameraPosition,
		ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay
	) {
		BlockEntityRenderer.super.extractRenderState(entity, state, partialTick, cameraPosition, crumblingOverlay);
		// Retained is true only when native rendering is not forced and Flywheel can visualize
		// this level; in that case submit draws nothing.
		state.retained = !state.forceNative
			&& VisualizationManager.supportsVisualization(entity.getLevel());
		state.facing = entity.getBlockState().getValue(FluorescentLightBlock.FACING);
		state.parts = FluorescentLightMeshes.parts();
	}

	@Override
	public void submit(State state, PoseStack pose, SubmitNodeCollector commands, CameraRenderState camera) {
		if (state.retained)
			return;
		// The facing rotation is pushed and popped around the submission so later renders that
		// share this pose stack keep their transform.
		pose.pushPose();
		pose.mulPose(FluorescentLightMeshes.pose(state.facing));
		commands.submitCustomGeometry(
			pose, FluorescentLightRenderTypes.base(),
			(buffer, transform) -> state.parts.mesh().renderPart(
				buffer,
				transform,
				state.lightCoords,
				-1,
				state.parts.base()
			)
		);
		pose.popPose();
	}

	public static final class State extends HybridBlockEntityRenderState {
		boolean retained;
		Direction facing;
		FluorescentLightMeshes.Parts parts;
	}
}
