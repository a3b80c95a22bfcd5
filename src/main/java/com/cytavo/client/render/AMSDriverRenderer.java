package com.cytavo.client.render;

import com.hbm.client.render.HybridBlockEntityRenderState;
import com.hbm.util.GameTime;
import com.cytavo.blockentity.machine.ams.AMSDriverBlockEntity;
import com.cytavo.blocks.machine.ams.AMSBlock;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.engine_room.flywheel.api.visualization.ConcurrentRenderStateExtraction;
import dev.engine_room.flywheel.api.visualization.VisualizationManager;

import java.util.Random;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

/// Beams of the AMS drivers. Emitters draw noisy arcs, re-noised every world tick, plus a
/// straight beam; stabilizers draw a beam along their facing, a second wider one when working.
/// Only drawn when Flywheel does not visualize the block.
public final class AMSDriverRenderer implements BlockEntityRenderer<AMSDriverBlockEntity, AMSDriverRenderer.State>, ConcurrentRenderStateExtraction {

	public AMSDriverRenderer() {}

	@Override
	public void extractRenderState(AMSDriverBlockEntity driver, State state, float partialTicks, Vec3 camera, ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay) {
		BlockEntityRenderer.super.extractRenderState(driver, state, partialTicks, camera, crumblingOverlay);
		// Locked drivers and drivers with no linked base draw nothing.
		state.active = !driver.locked && driver.linkedBase() != null && (state.forceNative || !VisualizationManager.supportsVisualization(driver.getLevel()));
		if (!state.active) return;
		state.emitter = driver.emitter;
		state.working = driver.efficiency > 0;
		state.facing = driver.getBlockState().getValue(AMSBlock.FACING);
		// re-noise the arc once per world tick and driver
		if (state.emitter && state.working) {
			long now = GameTime.ticks();
			// The owner is compared as well as the tick, so a state that last held another
			// driver's arc is re-noised even within the same tick.
			if (state.tick != now || state.owner != driver.getBlockPos().asLong()) {
				state.tick = now;
				state.owner = driver.getBlockPos().asLong();
				// The seed depends only on position and tick, so every frame within one tick draws
				// the same arc.
				AMSPoses.noise(state.random, state.points, AMSPoses.frameSeed(state.owner, now));
			}
		}
	}

	@Override
	public void submit(State state, PoseStack poseStack, SubmitNodeCollector nodes, CameraRenderState camera) {
		if (!state.active) return;
		if (state.emitter) {
			if (state.working) {
				// 7 segments read 14 offsets, the full length of points.
				for (int seg = 0; seg < 7; seg++) {
					// three widths per arc segment
					for (int depth = 1; depth <= 3; depth++) {
						// Widths 0.04, 0.08 and 0.12.
						AMSPoses.emitter(state.pose, seg, 0.04F * depth, state.points);
						emit(poseStack, state.pose, nodes, false, 0xffff7f00);
					}
				}
			}
			// the straight beam is drawn whether or not the emitter is working
			for (int depth = 1; depth <= 2; depth++) {
				AMSPoses.emitterStraight(state.pose, 0.04F * depth);
				emit(poseStack, state.pose, nodes, false, 0xffffff00);
			}
		} else {
			// The narrow 0.12 beam always shows; a working stabilizer adds the 0.24 one.
			for (int seg = 0; seg < (state.working ? 2 : 1); seg++) {
				AMSPoses.stabilizer(state.pose, state.facing, seg == 0 ? 0.12F : 0.24F);
				emit(poseStack, state.pose, nodes, true, 0xff3b8282);
			}
		}
	}

	/// Submits one beam in the given local frame and color.
	private static void emit(PoseStack poseStack, Matrix4f pose, SubmitNodeCollector nodes, boolean horizontal, int argb) {
		poseStack.pushPose();
		poseStack.mulPose(pose);
		nodes.submitCustomGeometry(poseStack, AMSRenderTypes.beam(), (matrix, buffer) -> AMSMeshes.emitBeam(matrix, buffer, horizontal, argb));
		poseStack.popPose();
	}

	@Override
	public AMSDriverRenderer.State createRenderState() {
		return new AMSDriverRenderer.State();
	}

	public boolean shouldRenderOffScreen() { return true; }

	public int getViewDistance() {
		return 16 * 16;
	}

	/// Emitter arcs reach down below the driver; stabilizer beams span the level of the core.
	public static AABB bounds(AMSDriverBlockEntity be) {
		BlockPos p = be.getBlockPos();
		// Emitter arcs span from 8 below to 1 above the driver; stabilizer beams form a 15 by 15
		// slab one block thick, 5 above it.
		return be.emitter
				? new AABB(p.getX() - 1, p.getY() - 8, p.getZ() - 1, p.getX() + 2, p.getY() + 1, p.getZ() + 2)
				: new AABB(p.getX() - 7, p.getY() + 5, p.getZ() - 7, p.getX() + 8, p.getY() + 6, p.getZ() + 8);
	}

	public static final class State extends HybridBlockEntityRenderState {
		boolean active;
		boolean emitter;
		boolean working;
		Direction facing;
		/**
		 * Long.MIN_VALUE makes the first working extraction always re-noise.
		 */
		long tick = Long.MIN_VALUE;
		long owner;
		/// Arc offsets, an x and z pair per segment, re-noised each world tick.
		final double[] points = new double[14];
		/**
		 * Reseeded before every use, so the seed of 0 is never drawn from.
		 */
		final Random random = new Random(0L);
		final Matrix4f pose = new Matrix4f();
	}
}
