/*
 * Renders a door block entity in two stages. `extractRenderState` copies the generic door state,
 * the large-mesh flag and the door's phase into `State`. `submit` then draws the generic door from
 * that state and adds the mesh's "Light" part on top, centred on the block, turned to the door's
 * facing yaw and drawn full-bright. The lamp's render type is chosen from the phase. View distance
 * comes from the wrapped generic renderer.
 */
package com.cytavo.client.render;

import com.hbm.client.render.DoorGenericRenderer;
import com.hbm.render.loader.HFRWavefrontObject;
import com.cytavo.blockentity.CursedDoorBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.engine_room.flywheel.api.visualization.ConcurrentRenderStateExtraction;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/// Draws the generic door and, on top of it, the lamp part of the door mesh tinted by the door's
/// phase.
public final class CursedDoorRenderer implements BlockEntityRenderer<CursedDoorBlockEntity,
		CursedDoorRenderer.State>, ConcurrentRenderStateExtraction {

	/**
	 * A single generic renderer shared across all doors; its per-door data lives in `State.door`,
	 * not in this field.
	 */
	private final DoorGenericRenderer door = new DoorGenericRenderer();

	@Override
	public State createRenderState() {
		return new State();
	}

	@Override
	public boolean shouldRenderOffScreen() {
		// Always true, so the door is submitted even when the block's own position falls outside
		// the view.
		return true;
	}

	@Override
	public int getViewDistance() {
		return door.getViewDistance();
	}

	@Override
	public void extractRenderState(final CursedDoorBlockEntity entity, final State state, final float partialTicks,
			final Vec3 camera,
			final ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
		// The base call fills the shared block-entity fields first, then the generic door fills
		// its nested state from the same entity.
		BlockEntityRenderer.super.extractRenderState(entity, state, partialTicks, camera, breakProgress);
		door.extractRenderState(entity, state.door, partialTicks, camera, breakProgress);
		// `large` selects which mesh `submit` draws the lamp from. The phase byte is later keyed
		// by `CursedDoorRenderTypes.lamp`.
		state.large = CrimsonDoors.of(entity.getDoorType()).large;
		state.lamp = entity.phase;
	}

	@Override
	public void submit(final State state, final PoseStack poseStack, final SubmitNodeCollector collector,
			final CameraRenderState camera) {
		// The generic door is submitted before the lamp, so the lamp geometry is added on top of
		// it.
		door.submit(state.door, poseStack, collector, camera);
		final HFRWavefrontObject mesh = CrimsonDoorMeshes.mesh(state.large);
		final int group = mesh.partId("Light");
		// Push and pop keep the translate and rotation from leaking into the caller's pose.
		poseStack.pushPose();
		// Moves the origin to the horizontal centre of the block, so the yaw rotation turns the
		// lamp about the block's vertical axis.
		poseStack.translate(0.5D, 0D, 0.5D);
		// Turn the lamp to the door's facing.
		poseStack.rotate(Axis.YP.rotationDegrees(state.door.door.facingYaw()));
		// Full-bright light keeps the lamp independent of world lighting; its colour comes from
		// the tinted render type.
		collector.submitCustomGeometry(poseStack, CursedDoorRenderTypes.lamp(state.lamp),
				(pose, buffer) -> mesh.renderPart(pose, buffer, LightTexture.FULL_BRIGHT, -1, group));
		poseStack.popPose();
	}

	/**
	 * The generic door's nested state, the mesh size and the lamp phase byte copied from the
	 * entity during extraction.
	 */
	public static final class State extends BlockEntityRenderState {
		final DoorGenericRenderer.State door = new DoorGenericRenderer.State();
		boolean large;
		byte lamp;
	}
}
