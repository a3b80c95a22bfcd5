/*
 * The vanilla renderer for the power-box lever. The constructor loads the OBJ mesh once and looks
 * up its "lever" part and the render type. extractRenderState stores yaw and swing angle from
 * BMPowerBoxPoses. submit rebuilds the lever transform on the pose stack and draws only that part
 * with the state's light.
 */
package com.cytavo.client.render;

import com.hbm.client.model.Meshes;
import com.hbm.render.loader.HFRWavefrontObject;
import com.cytavo.blockentity.machine.BMPowerBoxBlockEntity;
import com.cytavo.blocks.machine.BMPowerBoxBlock;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.engine_room.flywheel.api.visualization.ConcurrentRenderStateExtraction;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class BMPowerBoxRenderer implements BlockEntityRenderer<BMPowerBoxBlockEntity, BMPowerBoxRenderer.State>, ConcurrentRenderStateExtraction {
	public static final Identifier MESH = Identifier.parse("cytavo:models/bm_box_lever.obj");
	public static final Identifier TEXTURE = Identifier.parse("cytavo:textures/block/models/turrets/bm_box_lever.png");

	private final HFRWavefrontObject mesh;
	private final int lever;
	private final RenderType type;

	public BMPowerBoxRenderer(BlockEntityRendererProvider.Context context) {
		this.mesh = Meshes.load(MESH);
		// The part id is looked up once here so that submit can draw the lever part without
		// searching for it each frame.
		this.lever = mesh.partId("lever");
		this.type = RenderTypes.entityCutoutCull(TEXTURE);
	}

	@Override
	public State createRenderState() {
		return new State();
	}

	@Override
	public void extractRenderState(BMPowerBoxBlockEntity box, State state, float delta, Vec3 camera, ModelFeatureRenderer.@Nullable CrumblingOverlay crumbling) {
		BlockEntityRenderer.super.extractRenderState(box, state, delta, camera, crumbling);
		// This throws if the block faces up or down, since yaw accepts only horizontal facings.
		state.yaw = BMPowerBoxPoses.yaw(box.getBlockState().getValue(BMPowerBoxBlock.FACING));
		state.angle = BMPowerBoxPoses.angle(box);
	}

	@Override
	public void submit(State state, PoseStack poses, SubmitNodeCollector collector, CameraRenderState camera) {
		// Pushing and popping keeps these transforms from leaking into later submissions.
		poses.pushPose();
		// Moves to the block centre, turns by yaw, then shifts half a block along x.
		poses.translate(.5, 0d, .5);
		poses.rotate(Axis.YP.rotationDegrees(state.yaw));
		poses.translate(-.5, 0d, 0d);
		// Translating to the pivot, rotating about Z and translating back makes the lever swing
		// about that point rather than the origin. BMPowerBoxPoses.lever builds the same chain, so
		// the two must change together.
		poses.translate(0.077964f, 0.456887f, 0.104706f);
		poses.rotate(Axis.ZP.rotationDegrees(state.angle));
		poses.translate(-0.077964f, -0.456887f, -0.104706f);
		// The lambda reads state.lightCoords when the geometry is emitted.
		collector.submitCustomGeometry(poses, type, (pose, buffer) -> mesh.renderPart(pose, buffer, state.lightCoords, -1, lever));
		poses.popPose();
	}

	/**
	 * The state holds only the two angles that submit needs, plus the base render state.
	 */
	public static final class State extends BlockEntityRenderState {
		public float yaw;
		public float angle;
	}
}
