/*
 * Draws the spinning light through the vanilla block entity path. extractRenderState copies
 * facing, power, angle, colors and the cached model into State, and submit reads only State. When
 * Flywheel visualization is active and the state is not forced native, submit draws only the
 * unpowered dome. Otherwise it draws the rotor, the additive dome and two spinning cones itself.
 */
package com.cytavo.client.render;

import com.hbm.client.render.BeamRenderTypes;
import com.hbm.client.render.HybridBlockEntityRenderState;
import com.hbm.render.util.Vertices;
import com.cytavo.blockentity.machine.SpinnyLightBlockEntity;
import com.cytavo.blocks.machine.SpinnyLightBlock;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.engine_room.flywheel.api.visualization.VisualizationManager;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class SpinnyLightRenderer implements BlockEntityRenderer<SpinnyLightBlockEntity, SpinnyLightRenderer.State> {
	@Override public State createRenderState() { return new State(); }
	public boolean shouldRenderOffScreen() { return true; }
	public int getViewDistance() { return 256; }

	@Override
	public void extractRenderState(SpinnyLightBlockEntity blockEntity, State state, float partialTicks,
			Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
		BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTicks, cameraPosition, breakProgress);
		state.facing = blockEntity.getBlockState().getValue(SpinnyLightBlock.FACING);
		state.powered = blockEntity.getBlockState().getValue(SpinnyLightBlock.POWERED);
		state.angle = SpinnyLightMeshes.angle(state.powered, blockEntity.animationStart(), partialTicks);
		state.retained = !state.forceNative && VisualizationManager.supportsVisualization(blockEntity.getLevel());
		state.rotorColor = SpinnyLightMeshes.color(blockEntity.color(), 1);
		// The dome alpha falls to 0.61 while unpowered; cones take the pure-red override from
		// squaredColor.
		state.domeColor = SpinnyLightMeshes.squaredColor(blockEntity.color(), state.powered ? 1 : .61f, false);
		state.coneColor = SpinnyLightMeshes.squaredColor(blockEntity.color(), 1, true);
		state.parts = SpinnyLightMeshes.parts();
	}

	@Override
	public void submit(State state, PoseStack pose, SubmitNodeCollector submitNodeCollector, CameraRenderState cameraRenderState) {
		var parts = state.parts;
		// Full-bright packed light while powered
		int light = state.powered ? LightTexture.FULL_BRIGHT : state.lightCoords;
		pose.pushPose();
		// Every part below is placed in the facing frame; the final popPose restores the caller's
		// pose.
		pose.mulPose(SpinnyLightMeshes.pose(state.facing));
		// The rotor turns about the model's y axis inside its own push and pop, so the dome stays
		// still.
		if (!state.retained) {
			pose.pushPose();
			pose.rotate(Axis.YP.rotationDegrees(state.angle));
			submitNodeCollector.order(0).submitCustomGeometry(pose,
					RenderTypes.entityCutoutCull(SpinnyLightMeshes.TEXTURE),
					(pose2, vertexConsumer) -> parts.model().renderPart(pose2, vertexConsumer, light,
							state.rotorColor, parts.rotor()));
			pose.popPose();
		}
		if (state.powered && !state.retained) {
			submitNodeCollector.order(1).submitCustomGeometry(pose, BeamRenderTypes.ADDITIVE, (pose2, vertexConsumer) -> {
				// Dome quads come back with 8 floats per vertex; only the first three, the
				// position, are used, with one flat dome color.
				float[] vertices = parts.model().groups[parts.dome()].quads(true);
				for (int at = 0; at < vertices.length; at += 8) {
					Vertices.emit(vertexConsumer, pose2, vertices[at], vertices[at + 1], vertices[at + 2],
							state.domeColor);
				}
			});
		}
		// Drawn whether retained or not, since registerRetained skips this renderer only for
		// powered lights.
		if (!state.powered) {
			submitNodeCollector.order(1).submitCustomGeometry(pose, SpinnyLightRenderTypes.OFF,
					(pose2, vertexConsumer) -> parts.model().renderPart(pose2, vertexConsumer, light,
							state.domeColor, parts.dome()));
		}
		if (state.powered && !state.retained) {
			// There is no push here: the cones keep this rotation, and the outer popPose undoes
			// it.
			pose.rotate(Axis.YP.rotationDegrees(state.angle));
			submitNodeCollector.order(2).submitCustomGeometry(pose, BeamRenderTypes.ADDITIVE, (pose2, vertexConsumer) -> {
				float[] vertices = SpinnyLightMeshes.coneVertices();
				for (int at = 0; at < vertices.length; at += 4) {
					Vertices.emit(vertexConsumer, pose2, vertices[at], vertices[at + 1], vertices[at + 2],
							vertices[at + 3] > 0 ? state.coneColor : 0);
				}
			});
		}
		pose.popPose();
	}

	/**
	 * Filled by extractRenderState for each frame and read by submit's lambdas; parts is the
	 * shared cached model.
	 */
	public static final class State extends HybridBlockEntityRenderState {
		Direction facing;
		boolean powered;
		boolean retained;
		float angle;
		int rotorColor;
		int domeColor;
		int coneColor;
		SpinnyLightMeshes.Parts parts;
	}
}
