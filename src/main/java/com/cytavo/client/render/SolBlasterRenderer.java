/*
 * Each frame, extractRenderState copies mesh parts, facing, door ratio and charge mask from the
 * block entity into State. submit then builds the body, door and handle matrices and submits each
 * runtime part with its own render type. The door matrix is derived from the body and the handle
 * from the door, so the handle swings with the door while it spins.
 */
package com.cytavo.client.render;

import com.cytavo.blockentity.machine.SolBlasterBlockEntity;
import com.cytavo.blocks.machine.SolBlasterBlock;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.engine_room.flywheel.api.visualization.ConcurrentRenderStateExtraction;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

/// Animates the door and handle while submitting the existing Sol Blaster mesh.
public final class SolBlasterRenderer
		implements BlockEntityRenderer<SolBlasterBlockEntity,SolBlasterRenderer.State>,ConcurrentRenderStateExtraction {
	public SolBlasterRenderer(BlockEntityRendererProvider.Context context) {}

	@Override public State createRenderState() { return new State(); }
	/**
	 * Asks the game to draw this renderer even when its block is outside the view.
	 */
	public boolean shouldRenderOffScreen() { return true; }

	@Override
	public void extractRenderState(
			SolBlasterBlockEntity entity,State state,float partial,Vec3 camera,
			ModelFeatureRenderer.@Nullable CrumblingOverlay breaking
	) {
		BlockEntityRenderer.super.extractRenderState(entity,state,partial,camera,breaking);
		state.parts = SolBlasterMeshes.parts();
		state.facing = entity.getBlockState().getValue(SolBlasterBlock.FACING);
		long frames = entity.doorFrames();
		// doorFrames packs the previous frame count in the low 32 bits and the current one in the
		// high 32 bits.
		state.ratio = SolBlasterMotion.ratio((int)frames,(int)(frames>>>32),partial);
		state.charges = entity.chargeMask();
	}

	@Override
	public void submit(State state,PoseStack pose,SubmitNodeCollector collector,CameraRenderState camera) {
		Matrix4f base = SolBlasterMotion.body(new Matrix4f(),state.facing);
		// Each matrix is built on a copy, so base and door stay unchanged for the parts that still
		// need them.
		Matrix4f door = SolBlasterMotion.door(new Matrix4f(base),state.ratio);
		Matrix4f handle = SolBlasterMotion.handle(new Matrix4f(door),state.ratio);
		for (int i = 0; i<SolBlasterMeshes.RUNTIME.length; i++) {
			// Bit k of charges gates both Cover(k+1) at index 5+k and Charge(k+1) at index 9+k.
			// For example, charges 0b0101 draws Cover1, Cover3, Charge1 and Charge3.
			if (i>=5&&i<=8&&(state.charges&1<<i-5)==0) continue;
			if (i>=9 && (state.charges&1<<i-9)==0) continue;
			pose.pushPose();
			pose.mulPose(i<2?door:i==2?handle:base);
			int id = state.parts.ids()[i];
			// Hemisphere, Tower and the four covers use the tinted material. The other parts use a
			// plain cull cutout with their mapped texture.
			boolean material = i>=3&&i<=8;
			collector.submitCustomGeometry(pose,
					material ? SolBlasterRenderTypes.material()
							: RenderTypes.entityCutoutCull(SolBlasterMeshes.texture(SolBlasterMeshes.RUNTIME[i])),
					(matrix,buffer) -> state.parts.mesh().renderPart(matrix,buffer,state.lightCoords,-1,id)
			);
			pose.popPose();
		}
	}

	public static final class State extends BlockEntityRenderState {
		SolBlasterMeshes.Parts parts;
		Direction facing;
		float ratio;
		int charges;
	}
}
