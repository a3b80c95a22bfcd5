/*
 * Draws a wreck block entity only when it needs per-frame work: it has an original block state and
 * is scorched or uses a repeating mesh. Extraction copies mesh, facing and skin into the state,
 * plus a render type per part and, for animated sprites on repeating meshes, a repeat-frame
 * request. Submit poses the model by facing and queues each part as custom geometry.
 */
package com.cytavo.client.render;

import com.cytavo.blockentity.machine.pwr.PWRWreckBlockEntity;
import com.cytavo.blockentity.machine.pwr.PWRWreckGeometry;
import com.cytavo.blocks.machine.pwr.PWRWreckBlock;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

public final class PWRWreckRenderer implements BlockEntityRenderer<PWRWreckBlockEntity, PWRWreckRenderer.State> {
	public PWRWreckRenderer(BlockEntityRendererProvider.Context context) {}

	@Override public State createRenderState() { return new State(); }
	public boolean shouldRenderOffScreen() { return true; }

	@Override
	public void extractRenderState(PWRWreckBlockEntity entity, State output, float partial, Vec3 camera, ModelFeatureRenderer.@Nullable CrumblingOverlay breaking) {
		// Fills the inherited state fields, including the lightCoords used in submit.
		BlockEntityRenderer.super.extractRenderState(entity, output, partial, camera, breaking);
		BlockState state = entity.getBlockState();
		PWRWreckBlockEntity.Display data = entity.display();
		PWRWreckGeometry.Variant variant = ((PWRWreckBlock)state.getBlock()).variant(state);
		// When inactive the rest of the state is not refreshed, and submit checks active before
		// reading it.
		output.active = data.original() != null && PWRWreckMeshes.runtime(variant, data);
		if (!output.active) return;
		output.meshes = PWRWreckMeshes.get(variant);
		output.facing = state.getValue(PWRWreckBlock.FACING);
		output.skins = PWRWreckSkins.get(data.original());
		output.repeating = PWRWreckMeshes.repeating(variant);
		// types and repeatFrames are indexed like meshes.parts(); a null request means the part
		// needs no repeat frame.
		output.types = new RenderType[output.meshes.parts().size()];
		output.repeatFrames = new PWRSpriteRepeats.Request[output.types.length];
		for (int i = 0; i < output.types.length; i++) {
			Direction face = output.meshes.parts().get(i).face();
			TextureAtlasSprite sprite = output.skins.material(face).sprite();
			// Request the repeat-frame texture early; it is created later on the render thread.
			if (output.repeating && sprite.isAnimated()) output.repeatFrames[i] = PWRSpriteRepeats.request(sprite);
			// The texture is the repeat-frame id, the atlas or the sprite's own PNG, as chosen in
			// PWRWreckSkins, and scorch picks the tint.
			output.types[i] = PWRWreckRenderTypes.get(output.skins.texture(face, output.repeating), data.scorch());
		}
	}

	@Override
	public void submit(State state, PoseStack poses, SubmitNodeCollector collector, CameraRenderState camera) {
		if (!state.active) return;
		poses.pushPose();
		// The pose is built from a fresh matrix each frame and applied inside push and pop, so it
		// does not carry over to later renderers.
		poses.mulPose(PWRWreckPose.apply(new Matrix4f(), state.facing));
		for (int i = 0; i < state.types.length; i++) {
			PWRSpriteRepeats.Request request = state.repeatFrames[i];
			// Skip parts whose repeat-frame texture is not ready.
			if (request != null && !request.ensureNative()) continue;
			PWRWreckMeshes.Part sourcePart = state.meshes.parts().get(i);
			int part = sourcePart.id();
			// Each part uses its index as submit order and draws only its own group from the
			// source mesh, through a buffer the skin may wrap to atlas UVs.
			collector.order(i).submitCustomGeometry(poses, state.types[i], (pose, buffer) -> state.meshes.source().renderPart(pose, state.skins.wrap(sourcePart.face(), state.repeating, buffer), state.lightCoords, -1, part));
		}
		poses.popPose();
	}

	public static final class State extends BlockEntityRenderState {
		public boolean active;
		public Direction facing;
		public PWRWreckMeshes.Loaded meshes;
		public PWRWreckSkins.Skin skins;
		public boolean repeating;
		public PWRSpriteRepeats.Request[] repeatFrames = new PWRSpriteRepeats.Request[0];
		public RenderType[] types = new RenderType[0];
	}
}
