/*
 * Draws the debug black hole block entity through the submission path unless the block is retained
 * for visualization. extractRenderState fills a State with the shared mesh parts and the lens and
 * disk poses from DebugBlackholeMeshes, and submit reads only that State. Geometry goes out in a
 * fixed order: three lenses, the beam at the block center, the outer disk, then the inner disk.
 * Each part has its own render type and full-bright light.
 */
package com.cytavo.client.render;

import com.hbm.client.render.HybridBlockEntityRenderState;
import com.hbm.render.util.Vertices;
import com.cytavo.blockentity.DebugBlackholeBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.engine_room.flywheel.api.visualization.VisualizationManager;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

public final class DebugBlackholeRenderer
		implements BlockEntityRenderer<DebugBlackholeBlockEntity, DebugBlackholeRenderer.State> {

	@Override
	public State createRenderState() {
		return new State();
	}

	public boolean shouldRenderOffScreen() {
		return true;
	}

	@Override
	public void extractRenderState(DebugBlackholeBlockEntity block, State state, float partialTick,
			Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay) {
		BlockEntityRenderer.super.extractRenderState(block, state, partialTick, cameraPosition, crumblingOverlay);
		// Retained when the level supports Flywheel visualization and the state's forceNative flag
		// is clear; in that case submit returns without drawing anything.
		state.retained = !state.forceNative && VisualizationManager.supportsVisualization(block.getLevel());
		state.parts = DebugBlackholeMeshes.parts();
		// Fills all three lens slots, matching the fixed array size in State.
		for (int i = 0; i < 3; i++) state.lenses[i] = DebugBlackholeMeshes.lensPose(i);
		state.inner = DebugBlackholeMeshes.diskPose(false);
		state.outer = DebugBlackholeMeshes.diskPose(true);
	}

	@Override
	public void submit(State state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
			CameraRenderState cameraState) {
		if (state.retained) return;

		DebugBlackholeMeshes.Parts parts = state.parts;
		for (var lens : state.lenses) {
			// Each part pushes and pops its own pose, so one part's transform never leaks into the
			// next.
			poseStack.pushPose();
			poseStack.mulPose(lens);
			submitNodeCollector.submitCustomGeometry(poseStack, parts.lensType(),
					(pose, consumer) -> parts.mesh().renderPart(pose, consumer, LightTexture.FULL_BRIGHT, -1, parts.lens()));
			poseStack.popPose();
		}

		poseStack.pushPose();
		// Beam vertices are relative to the block center, whereas the lenses and disks apply full
		// pose matrices instead.
		poseStack.translate(0.5, 0.5, 0.5);
		submitNodeCollector.submitCustomGeometry(poseStack, parts.beamType(), (pose, consumer) -> {
			// Vertices are packed 8 floats each: the position at offsets 0-2, two values passed
			// after the color at 3-4, and three passed after the light at 5-7. colors.length sets
			// the vertex count, so vertices must hold at least 8 floats per color.
			float[] vertices = parts.beamVertices();
			int[] colors = parts.beamColors();
			for (int i = 0; i < colors.length; i++) {
				int v = i * 8;
				Vertices.emit(consumer, pose, vertices[v], vertices[v + 1], vertices[v + 2], colors[i],
						vertices[v + 3], vertices[v + 4], LightTexture.FULL_BRIGHT, vertices[v + 5], vertices[v + 6], vertices[v + 7]);
			}
		});
		poseStack.popPose();

		poseStack.pushPose();
		poseStack.mulPose(state.outer);
		submitNodeCollector.submitCustomGeometry(poseStack, parts.outerType(),
				(pose, consumer) -> parts.mesh().renderPart(pose, consumer, LightTexture.FULL_BRIGHT, -1, parts.outer()));
		poseStack.popPose();

		poseStack.pushPose();
		poseStack.mulPose(state.inner);
		submitNodeCollector.submitCustomGeometry(poseStack, parts.innerType(),
				(pose, consumer) -> parts.mesh().renderPart(pose, consumer, LightTexture.FULL_BRIGHT, -1, parts.inner()));
		poseStack.popPose();
	}

	public static final class State extends HybridBlockEntityRenderState {
		boolean retained;
		DebugBlackholeMeshes.Parts parts;
		final org.joml.Matrix4f[] lenses = new org.joml.Matrix4f[3];
		org.joml.Matrix4f inner;
		org.joml.Matrix4f outer;
	}
}
