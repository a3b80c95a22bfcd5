/*
 * Renders the AMS core in two phases that share one State: extractRenderState reads the block
 * entity, decides whether to draw, keeps the tinted render types for the current color and fills
 * the seven sphere matrices from the game time and the core scale. submit then replays those
 * matrices without touching the block entity. Frame 0 gets the outer mesh and the fixed outer
 * type, frame 1 the opaque tint, and frames 2 to 6 the translucent shell.
 */
package com.cytavo.client.render;

import com.hbm.client.render.HybridBlockEntityRenderState;
import com.hbm.main.ResourceManager;
import com.hbm.render.loader.HFRWavefrontObject;
import com.hbm.util.GameTime;
import com.cytavo.blockentity.machine.ams.AMSBaseBlockEntity;
import com.cytavo.blockentity.machine.ams.AMSPhysics;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.engine_room.flywheel.api.visualization.ConcurrentRenderStateExtraction;
import dev.engine_room.flywheel.api.visualization.VisualizationManager;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

/// The AMS core: an outer sphere and six spheres in the base's color, counter-rotating and
/// sized by the core's fill. Only drawn when Flywheel does not visualize the block.
public final class AMSBaseRenderer implements BlockEntityRenderer<AMSBaseBlockEntity, AMSBaseRenderer.State>, ConcurrentRenderStateExtraction {

	public AMSBaseRenderer() {}

	@Override
	public void extractRenderState(AMSBaseBlockEntity ams, State state, float partialTicks, Vec3 camera, ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay) {
		BlockEntityRenderer.super.extractRenderState(ams, state, partialTicks, camera, crumblingOverlay);
		// A color of -1 or below means nothing is drawn; forceNative lets the state draw even
		// where Flywheel could visualize the level.
		state.active = ams.color > -1 && (state.forceNative || !VisualizationManager.supportsVisualization(ams.getLevel()));
		if (!state.active) return;
		// State.color starts at -1 and an active block has a color of at least 0, so the first
		// active extract always builds inner and shell before submit reads them.
		if (state.color != ams.color) {
			state.color = ams.color;
			// the tinted render types are only rebuilt when the color changes
			state.inner = AMSRenderTypes.sphere(ams.color, false);
			state.shell = AMSRenderTypes.sphere(ams.color, true);
		}
		// heading is only scratch space; the fill of tanks 2 and 3 sets the scale, and the frames
		// are overwritten in place, so no matrices are allocated per frame.
		AMSPoses.sphereFrames(state.heading, state.frames, GameTime.now(), (float) AMSPhysics.coreScale(ams.tanks[2].getFill(), ams.tanks[3].getFill()));
	}

	@Override
	public void submit(State state, PoseStack poseStack, SubmitNodeCollector nodes, CameraRenderState camera) {
		if (!state.active) return;
		// Seven passes, one for each entry of State.frames.
		for (int i = 0; i < 7; i++) {
			HFRWavefrontObject mesh = i == 0 ? AMSMeshes.outerSource() : ResourceManager.sphere_ruv;
			RenderType type = i == 0 ? AMSRenderTypes.outer() : i == 1 ? state.inner : state.shell;
			poseStack.pushPose();
			poseStack.mulPose(state.frames[i]);
			nodes.submitCustomGeometry(poseStack, type, (matrix, buffer) -> mesh.render(matrix, buffer, 0, -1));
			poseStack.popPose();
		}
	}

	@Override
	public AMSBaseRenderer.State createRenderState() {
		return new AMSBaseRenderer.State();
	}

	public boolean shouldRenderOffScreen() { return true; }

	public int getViewDistance() {
		return 16 * 16;
	}

	/**
	 * For a base at (0, 0, 0) the box spans x and z from -6 to 7 and y from -1 to 12.
	 */
	public static AABB bounds(AMSBaseBlockEntity be) {
		BlockPos p = be.getBlockPos();
		int dx = 6;
		int dy = 12;
		int dz = 6;
		return new AABB(p.getX() - dx, p.getY() - 1, p.getZ() - dz, p.getX() + dx + 1, p.getY() + dy, p.getZ() + dz + 1);
	}

	public static final class State extends HybridBlockEntityRenderState {
		boolean active;
		int color = -1;
		RenderType inner;
		RenderType shell;
		final Matrix4f heading = new Matrix4f();
		final Matrix4f[] frames = new Matrix4f[7];

		State() {
			for (int i = 0; i < frames.length; i++) frames[i] = new Matrix4f();
		}
	}
}
