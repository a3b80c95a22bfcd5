/*
 * Draws the APR core's twelve funnels and, while the core is not assembled, its preview cubes
 * through the vanilla block-entity path. When a retained visualization takes over, it draws
 * nothing. extractRenderState copies everything from the core into a reusable State, and submit
 * reads only that State. Funnel matrices are overwritten in place in the State's preallocated
 * array. Preview cells are rebuilt only when the core hands back a different radii array.
 */
package com.cytavo.client.render;

import com.hbm.client.render.HybridBlockEntityRenderState;
import com.cytavo.blockentity.machine.apr.APRCoreBlockEntity;
import com.cytavo.blockentity.machine.apr.APRFunnelPoses;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.engine_room.flywheel.api.visualization.ConcurrentRenderStateExtraction;
import dev.engine_room.flywheel.api.visualization.VisualizationManager;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

public final class APRRenderer implements BlockEntityRenderer<APRCoreBlockEntity, APRRenderer.State>, ConcurrentRenderStateExtraction {
	@Override
	public State createRenderState() {
		return new State();
	}

	public boolean shouldRenderOffScreen() {
		return true;
	}

	public int getViewDistance() {
		return 256;
	}

	@Override
	public void extractRenderState(APRCoreBlockEntity core, State state, float delta, Vec3 camera, ModelFeatureRenderer.@Nullable CrumblingOverlay crumbling) {
		BlockEntityRenderer.super.extractRenderState(core, state, delta, camera, crumbling);
		// When visualization is supported and forceNative is clear, submit returns at once without
		// drawing anything.
		state.retained = !state.forceNative && VisualizationManager.supportsVisualization(core.getLevel());
		state.assembled = core.assembled();
		state.parts = APRMeshes.parts();
		APRFunnelPoses.write(state.heading, state.funnels, core.previousControl(), core.control(), delta);
		// This compares by reference, so only a new array from chamberRadii triggers a rebuild; on
		// the first extraction radii is null, so cells are built unless chamberRadii also returns
		// null.
		if (state.radii != core.chamberRadii()) {
			state.radii = core.chamberRadii();
			state.cells = APRMeshes.previewCells(core);
		}
	}

	@Override
	public void submit(State state, PoseStack poses, SubmitNodeCollector collector, CameraRenderState camera) {
		if (state.retained) return;
		// Each funnel matrix is pushed, used for one funnel part, then popped, so every funnel
		// starts from the block's base pose.
		for (Matrix4f funnel : state.funnels) {
			poses.pushPose();
			poses.mulPose(funnel);
			collector.submitCustomGeometry(poses, RenderTypes.entityCutoutCull(APRMeshes.TEXTURE), (pose, buffer) ->
					state.parts.model().renderPart(pose, buffer, state.lightCoords, -1, state.parts.funnel()));
			poses.popPose();
		}
		// There is one submission per role index, each with that role's render type; roles with no
		// cells are skipped.
		if (!state.assembled) for (int role = 0; role < state.cells.length; ++role) if (state.cells[role].length != 0) {
			long[] cells = state.cells[role];
			collector.submitCustomGeometry(poses, APRRenderTypes.preview(role), (pose, buffer) -> {
				// Each long is a packed block position, decoded by BlockPos.of.
				for (long cell : cells) APRMeshes.previewCube(pose, buffer, BlockPos.of(cell));
			});
		}
	}

	public static final class State extends HybridBlockEntityRenderState {
		boolean retained;
		boolean assembled;
		APRMeshes.Parts parts;
		int[] radii;
		/**
		 * Ten empty role arrays let submit loop safely before the first preview rebuild.
		 */
		long[][] cells = new long[10][0];
		final Matrix4f heading = new Matrix4f();
		/**
		 * The twelve matrices are allocated once in the constructor and rewritten each frame by
		 * APRFunnelPoses.write.
		 */
		final Matrix4f[] funnels = new Matrix4f[12];
		State() { for (int index = 0; index < funnels.length; ++index) funnels[index] = new Matrix4f(); }
	}
}
