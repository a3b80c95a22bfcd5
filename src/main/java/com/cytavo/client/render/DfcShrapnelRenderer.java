/*
 * Draws an absorber shrapnel entity through the vanilla entity renderer path. extractRenderState
 * copies the entity's Kind and a pose matrix into a reusable State, and submit draws the matching
 * cached mesh with that pose under the receiver texture.
 */
package com.cytavo.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;

public final class DfcShrapnelRenderer extends EntityRenderer<
	com.cytavo.entity.effect.AbsorberShrapnelEntity,
	DfcShrapnelRenderer.State> {

	public DfcShrapnelRenderer(EntityRendererProvider.Context context) {
		super(context);
	}

	@Override
	public State createRenderState() {
		return new State();
	}

	/**
	 * Lifts the piece by 0.125 blocks, turns it about Y by the entity id in degrees, and tumbles
	 * it about the normalised (1,1,1) axis by the interpolated rotation; for id 725 the yaw is 725
	 * % 360 = 5 degrees.
	 */
	public static org.joml.Matrix4f pose(com.cytavo.entity.effect.AbsorberShrapnelEntity entity, float partialTick) {
		return new org.joml.Matrix4f()
			.translation(0, 0.125F, 0)
			// deterministic variety without synced random
			.rotateY((float) Math.toRadians(entity.getId() % 360))
			.rotate(
				(float) Math.toRadians(net.minecraft.util.Mth.lerp(partialTick, entity.lastRotation, entity.rotation)),
				new org.joml.Vector3f(1, 1, 1).normalize()
			);
	}

	@Override
	public void extractRenderState(
		com.cytavo.entity.effect.AbsorberShrapnelEntity entity, State reusedState, float partialTick
	) {
		// super runs first so the base state is filled in, including the lightCoords used when the
		// groups are emitted.
		super.extractRenderState(entity, reusedState, partialTick);
		reusedState.kind = entity.kind();
		reusedState.pose = pose(entity, partialTick);
	}

	@Override
	public void submit(
		State state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState camera
	) {
		var mesh = DfcShrapnelMeshes.MESHES.get(state.kind);
		// The push and pop keep the shard's pose out of the stack that super.submit then receives.
		poseStack.pushPose();
		poseStack.mulPose(state.pose);
		submitNodeCollector.submitCustomGeometry(
			poseStack,
			RenderTypes.entityCutoutCull(DfcShrapnelMeshes.TEXTURE),
			(pose, vertexConsumer) -> {
				// Core groups emit their own vertex colours; other kinds emit with colour -1 and
				// the mesh's smoothing setting.
				for (var part : mesh.groups)
					if (state.kind == com.cytavo.entity.effect.AbsorberShrapnelEntity.Kind.CORE) {
						part.emitColored(pose, vertexConsumer, state.lightCoords, true);
					} else part.emit(pose, vertexConsumer, state.lightCoords, -1, mesh.smoothing());
			}
		);
		poseStack.popPose();
		super.submit(state, poseStack, submitNodeCollector, camera);
	}

	public static final class State extends EntityRenderState {
		com.cytavo.entity.effect.AbsorberShrapnelEntity.Kind kind;
		org.joml.Matrix4f pose;
	}
}
