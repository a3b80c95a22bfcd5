/*
 * Native block-entity renderer for the coolant heat exchanger. Extraction copies the cached mesh
 * parts, the yaw for the block's FACING and an interpolated spin angle into State. Submit then
 * draws only the two fan groups about the block centre, with the second fan turning opposite to
 * the first.
 */
package com.cytavo.client.render;

import com.hbm.blocks.multiblock.MultiblockCoreBlock;
import com.cytavo.blockentity.machine.CoolantHeatexBlockEntity;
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
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class CoolantHeatexRenderer implements BlockEntityRenderer<CoolantHeatexBlockEntity, CoolantHeatexRenderer.State>,ConcurrentRenderStateExtraction {
	public CoolantHeatexRenderer(BlockEntityRendererProvider.Context context) { }
	@Override public State createRenderState() { return new State(); }
	public boolean shouldRenderOffScreen() { return true; }
	/**
	 * Keeps the fans drawn up to 256 blocks away and even when the block itself is off screen.
	 */
	public int getViewDistance() { return 256; }
	@Override public void extractRenderState(
		CoolantHeatexBlockEntity heatex,State state,float partial,Vec3 camera,ModelFeatureRenderer.@Nullable CrumblingOverlay breaking
	) {
		BlockEntityRenderer.super.extractRenderState(heatex, state, partial, camera, breaking);
		state.parts = CoolantHeatexMeshes.parts();
		// A vertical FACING makes yaw() throw, so this block state must always face horizontally.
		state.yaw = CoolantHeatexMeshes.yaw(heatex.getBlockState().getValue(MultiblockCoreBlock.FACING));
		// Interpolates between ticks, e.g. lastSpin 10, spin 20, partial 0.25 gives 12.5 degrees.
		state.rotation = Mth.lerp(partial,heatex.lastSpin,heatex.spin);
	}
	@Override
	public void submit(State state,PoseStack pose,SubmitNodeCollector collector,CameraRenderState camera) {
		// Centre on X and Z, then turn by yaw; this matches CoolantHeatexMeshes.base.
		pose.pushPose();
		pose.translate(.5,0,.5);
		pose.rotate(Axis.YP.rotationDegrees(state.yaw));
		fan(state,pose,collector,state.parts.fan1(),state.rotation);
		// Negated so the second fan counter-rotates at the same speed.
		fan(state,pose,collector,state.parts.fan2(),-state.rotation);
		pose.popPose();
	}
	private static void fan(State state,PoseStack pose,SubmitNodeCollector collector,int group,float rotation) {
		// Each fan gets its own push and pop, so its pivot rotation does not carry over into the
		// other fan.
		pose.pushPose();
		pose.translate(0,1.5,0);
		pose.rotate(Axis.XP.rotationDegrees(rotation));
		pose.translate(0,-1.5,0);
		collector.submitCustomGeometry(pose,RenderTypes.entityCutout(CoolantHeatexMeshes.TEXTURE),
			(matrix,buffer)->state.parts.mesh().renderPart(matrix,buffer,state.lightCoords,-1,group));
		pose.popPose();
	}
	public static final class State extends BlockEntityRenderState {
		public CoolantHeatexMeshes.Parts parts;
		public float yaw,rotation;
	}
}
