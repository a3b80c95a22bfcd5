/*
 * Native block-entity renderer for the mixing vat. extractRenderState reads the cached mesh parts,
 * the facing yaw, an interpolated mixer angle, the fill level and the input fluid's colour into
 * State. submit places the model using the same steps as MixingVatMeshes.base, then draws the
 * rotating spinner with the blade texture. When there is fluid, it also draws the fluid part
 * scaled to the fill level and tinted with the fluid colour. Implementing
 * ConcurrentRenderStateExtraction opts the renderer into Flywheel's concurrent extraction.
 */
package com.cytavo.client.render;

import com.hbm.inventory.fluid.NTMFluidProperties;
import com.cytavo.blockentity.machine.lftr.MixingVatBlockEntity;
import com.cytavo.blocks.machine.lftr.MixingVatBlock;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.engine_room.flywheel.api.visualization.ConcurrentRenderStateExtraction;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class MixingVatRenderer implements BlockEntityRenderer<MixingVatBlockEntity, MixingVatRenderer.State>, ConcurrentRenderStateExtraction {
	public MixingVatRenderer(BlockEntityRendererProvider.Context ignored) {}

	@Override
	public State createRenderState() {
		return new State();
	}

	@Override
	public boolean shouldRenderOffScreen() {
		// Asks to be rendered even when the block position is off screen; the model origin lies
		// outside the block, as MixingVatMeshes.base shows.
		return true;
	}

	@Override
	public void extractRenderState(MixingVatBlockEntity entity,State state,float partial,Vec3 camera,
								   ModelFeatureRenderer.@Nullable CrumblingOverlay breaking) {
		BlockEntityRenderer.super.extractRenderState(entity,state,partial,camera,breaking);
		// On first use, or after reload, this call builds and caches the meshes during extraction.
		state.parts = MixingVatMeshes.parts();
		state.yaw = MixingVatMeshes.yaw(entity.getBlockState().getValue(MixingVatBlock.FACING));
		// Interpolates between the previous and current tick angles. With previous 10, current 20
		// and partial 0.25, the result is 12.5 degrees.
		state.rotation = Mth.lerp(partial,entity.previousRotation,entity.mixerRotation);
		// The fuller tank sets the level. Input 500 of 1000 and output 800 of 1000 give 0.8. A
		// zero capacity gives NaN or Infinity.
		state.level = Math.max(
				entity.input.contents().amount() / (float)entity.input.capacity(),
				entity.output.contents().amount() / (float)entity.output.capacity());
		// The colour always comes from the input fluid type, even when the output tank sets the
		// level.
		state.color = NTMFluidProperties.get(entity.inputType()).colorARGB();
	}

	@Override
	public void submit(State state,PoseStack pose,SubmitNodeCollector collector,CameraRenderState camera) {
		pose.pushPose();
		// These three steps match MixingVatMeshes.base, and the spinner steps below match
		// MixingVatMeshes.spinner.
		pose.translate(0.5,0,0.5);
		pose.rotate(Axis.YP.rotationDegrees(state.yaw));
		pose.translate(0.5,0,-1);
		// The nested push keeps the spinner rotation out of the fluid transform that follows the
		// pop.
		pose.pushPose();
		pose.translate(0,0,-0.5f);
		pose.rotate(Axis.YP.rotationDegrees(-state.rotation));
		pose.translate(0,0,0.5f);
		collector.submitCustomGeometry(pose,RenderTypes.entityCutoutCull(MixingVatMeshes.BLADE),
				(matrices,consumer) -> state.parts.flat().renderPart(matrices,consumer,state.lightCoords,-1,state.parts.spinner()));
		pose.popPose();
		// An empty tank skips the fluid draw entirely, and a NaN level also fails this test.
		if (state.level > 0) {
			// These are the same lift and scale steps as MixingVatMeshes.fluid.
			pose.translate(0,1.12171*(1-state.level),0);
			pose.scale(1,state.level,1);
			collector.submitCustomGeometry(pose,MixingVatRenderTypes.FLUID,
					(matrices,consumer) -> state.parts.flat().renderPart(matrices,consumer,state.lightCoords,state.color,state.parts.fluid()));
		}
		pose.popPose();
	}

	/**
	 * Filled each frame by extractRenderState. parts is the shared cached instance, not a copy per
	 * block entity.
	 */
	public static final class State extends BlockEntityRenderState {
		MixingVatMeshes.Parts parts;
		float yaw;
		float rotation;
		float level;
		int color;
	}
}
