/*
 * Draws a fluid-duct gauge or valve as a tinted pipe part plus an optional rotating part.
 * extractRenderState copies everything submit needs into a State: the mesh parts chosen by kind(),
 * a local pose from the block state, the tint of the fluid at that pipe position, and the needle
 * or handle angle. submit then applies the stored pose and draws the pipe part. It then rotates
 * about local Z by the angle and draws the moving part with the parts' own texture. Extraction has
 * to fill every State field before submit reads it.
 */
package com.cytavo.client.render;

import com.hbm.api.fluidmk2.FluidPipeTintData;
import com.hbm.blocks.network.FluidPipeBlock;
import com.cytavo.blockentity.network.DuctGaugeBlockEntity;
import com.cytavo.blockentity.network.DuctValveBlockEntity;
import com.cytavo.blocks.network.DuctGaugeBlock;
import com.cytavo.blocks.network.DuctValveBlock;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.engine_room.flywheel.api.visualization.ConcurrentRenderStateExtraction;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

public final class DuctEquipmentRenderer<T extends BlockEntity> implements BlockEntityRenderer<T, DuctEquipmentRenderer.State>, ConcurrentRenderStateExtraction {
	public DuctEquipmentRenderer(BlockEntityRendererProvider.Context ignored) {
	}

	@Override
	public State createRenderState() { return new State(); }

	@Override
	public void extractRenderState(T entity, State state, float a, Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
		BlockEntityRenderer.super.extractRenderState(entity, state, a, cameraPosition, breakProgress);
		state.parts = DuctEquipmentMeshes.parts(kind(entity));
		// The matrix is reset to identity before the block-state pose is written into it, so a
		// State object that is filled again does not stack poses from earlier extractions.
		DuctEquipmentPoses.local(state.pose.identity(),entity.getBlockState());
		state.color = FluidPipeTintData.colorFor(FluidPipeBlock.pipeFluidAt(entity.getLevel(),entity.getBlockPos()));
		// Gauges report their own angle; every other entity is cast to a valve, whose angle is
		// interpolated from its frame with the partial tick, so only gauge and valve block
		// entities are expected here.
		state.angle = entity instanceof DuctGaugeBlockEntity gauge ? gauge.angle() : DuctValveBlockEntity.angle(((DuctValveBlockEntity)entity).frame(),a);
	}

	@Override
	public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
		pose.pushPose();
		pose.mulPose(state.pose);
		// The parts are copied to a local so the geometry lambdas capture that reference.
		DuctEquipmentMeshes.Parts parts = state.parts;
		collector.submitCustomGeometry(
			pose,DuctEquipmentRenderTypes.pipe(state.color),
			(outside,buffer) -> parts.mesh().renderPart(outside,buffer,state.lightCoords,-1,parts.pipe())
		);
		// A negative moving index means the part set has no moving part, and then only the pipe is
		// drawn.
		if (parts.moving() >= 0) {
			// The angle is stored in degrees; for example, 90 becomes π/2 radians, a quarter turn
			// about Z.
			pose.mulPose(new Matrix4f().rotateZ((float)Math.toRadians(state.angle)));
			collector.submitCustomGeometry(
				pose,RenderTypes.entityCutoutCull(parts.texture()),
				(outside,buffer) -> parts.mesh().renderPart(outside,buffer,state.lightCoords,-1,parts.moving())
			);
		}
		// Popping restores the caller's stack, undoing both the stored pose and the rotation.
		pose.popPose();
	}

	/**
	 * A gauge block maps to GAUGE; any other block is cast to a valve block, and its redstone()
	 * flag chooses between REDSTONE_VALVE and VALVE.
	 */
	public static DuctEquipmentMeshes.Kind kind(BlockEntity entity) {
		if (entity.getBlockState().getBlock() instanceof DuctGaugeBlock)
			return DuctEquipmentMeshes.Kind.GAUGE;
		return ((DuctValveBlock)entity.getBlockState().getBlock()).redstone()
			? DuctEquipmentMeshes.Kind.REDSTONE_VALVE : DuctEquipmentMeshes.Kind.VALVE;
	}

	public static final class State extends BlockEntityRenderState {
		final Matrix4f pose = new Matrix4f();
		DuctEquipmentMeshes.Parts parts;
		int color;
		float angle;
	}
}
