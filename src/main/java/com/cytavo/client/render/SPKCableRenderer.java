/*
 * Renders SPK cable blocks in immediate mode. Extraction copies the block entity's beam frame and
 * a tick-based seed into State, and submit draws one jittered additive beam for each beam in that
 * frame. Each beam starts 3/16 from the block centre toward its direction and is rotated so the
 * path's +Y points along that direction. One shared SPKBeamPath emits the geometry.
 */
package com.cytavo.client.render;

import com.hbm.client.render.BeamRenderTypes;
import com.hbm.util.GameTime;
import com.cytavo.blockentity.network.SPKCableBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.engine_room.flywheel.api.visualization.ConcurrentRenderStateExtraction;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class SPKCableRenderer implements BlockEntityRenderer<SPKCableBlockEntity, SPKCableRenderer.State>, ConcurrentRenderStateExtraction {
	public static final Identifier MESH = Identifier.parse("cytavo:models/cytavo/cable_spk.obj");
	public static final Identifier TEXTURE = Identifier.parse("cytavo:textures/block/cytavo/cable_spk.png");

	/**
	 * One path cache serves every beam and block this renderer draws. It rebuilds whenever length,
	 * segment count or seed differ from the previous call.
	 */
	private final SPKBeamPath path = new SPKBeamPath();

	public SPKCableRenderer(BlockEntityRendererProvider.Context context) {
	}

	@Override
	public State createRenderState() {
		return new State();
	}

	@Override
	public boolean shouldRenderOffScreen() {
		// Returning true keeps beams drawn while the cable block itself is off screen.
		return true;
	}

	@Override
	public void extractRenderState(SPKCableBlockEntity blockEntity, State state, float tickProgress, Vec3 cameraPos, ModelFeatureRenderer.@Nullable CrumblingOverlay crumbling) {
		BlockEntityRenderer.super.extractRenderState(blockEntity, state, tickProgress, cameraPos, crumbling);
		state.frame = blockEntity.frame();
		// The seed steps through 0 to 999 with game time, so the jitter pattern changes each tick
		// and repeats every 1000 ticks.
		state.seed = (int)(GameTime.ticks() % 1_000L);
	}

	@Override
	public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
		for (SPKCableBlockEntity.Beam beam : state.frame.beams()) {
			// The inset is 0.1875 for a terminal beam and 0.375 otherwise. For example, a target 4
			// blocks away on a terminal beam gives length 3.8125 and 20 segments.
			double distance = Math.sqrt(state.blockPos.distSqr(beam.target()));
			double terminalInset = 0.1875 * (beam.terminal() ? 1 : 2);
			double length = distance - terminalInset;
			// Uses five segments per block of distance, counted before the inset is taken off.
			int segmentCount = (int)(distance * 5);
			Direction direction = beam.direction();
			poseStack.pushPose();
			// The start is 3/16 out from the centre along direction, for example (0.5, 0.6875,
			// 0.5) for UP.
			poseStack.translate(0.5 + direction.getStepX() * 3 / 16.0,0.5 + direction.getStepY() * 3 / 16.0,0.5 + direction.getStepZ() * 3 / 16.0);
			float yaw = (float)Math.toDegrees(Math.atan2(direction.getStepX(),direction.getStepZ()));
			float pitch = (float)Math.toDegrees(Math.atan2(direction.getStepY(),Math.sqrt(
					direction.getStepX() * direction.getStepX()
							+ direction.getStepZ() * direction.getStepZ()
			)));
			// Uses the same yaw and pitch rotation as SPKBeamVisual, but in degrees.
			poseStack.rotate(Axis.YP.rotationDegrees(180));
			poseStack.rotate(Axis.YP.rotationDegrees(yaw));
			poseStack.rotate(Axis.XP.rotationDegrees(pitch - 90));
			collector.submitCustomGeometry(poseStack, BeamRenderTypes.ADDITIVE, (pose, consumer) -> {
				path.update(length,segmentCount,state.seed);
				path.write(pose,consumer);
			});
			poseStack.popPose();
		}
	}

	public static final class State extends BlockEntityRenderState {
		public SPKCableBlockEntity.Frame frame;
		public int seed;
	}
}
