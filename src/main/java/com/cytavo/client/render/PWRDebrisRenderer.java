/*
 * Draws debris entities in two stages. extractRenderState copies into a State the entity's
 * interpolated pose, its mesh set, its skin, and one render type plus an optional animated-sprite
 * request per mesh part. submit then replays those arrays under the pose. The State arrays are
 * indexed by part, so types, requests and meshes.parts() must keep the same length and order.
 */
package com.cytavo.client.render;

import com.cytavo.entity.effect.PWRDebrisEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Renders a reactor debris entity, one render type per mesh part. */
public final class PWRDebrisRenderer extends EntityRenderer<PWRDebrisEntity, PWRDebrisRenderer.State> {
	public PWRDebrisRenderer(EntityRendererProvider.Context context) {
		super(context);
	}

	/**
	 * JOML post-multiplies, so vertices are first tumbled about the normalized (1,1,1) axis, then
	 * spun about Y, then lifted 0.125. Example: id 725 gives a spin of 725 % 360 = 5 degrees, and
	 * last 10, rotation 20, partial 0.5 give a 15 degree tumble.
	 */
	public static Matrix4f pose(int id, float last, float rotation, float partial) {
		int spin = id % 360;
		return new Matrix4f()
			.translation(0F, 0.125F, 0F)
			.rotateY((float)Math.toRadians(spin))
			.rotate((float)Math.toRadians(Mth.lerp(partial, last, rotation)), new Vector3f(1F, 1F, 1F).normalize());
	}

	@Override
	public State createRenderState() {
		return new State();
	}

	@Override
	public void extractRenderState(PWRDebrisEntity entity, State state, float partial) {
		super.extractRenderState(entity, state, partial);
		state.pose = pose(entity.getId(), entity.lastRot, entity.rot, partial);
		state.meshes = PWRDebrisMeshes.get(entity.kind());
		state.skin = PWRWreckSkins.get(entity.original());
		// The arrays are reallocated on every extraction because the part count depends on the
		// entity's kind.
		state.types = new RenderType[state.meshes.parts().size()];
		state.requests = new PWRSpriteRepeats.Request[state.types.length];
		for (int i = 0; i < state.types.length; i++) {
			Direction face = state.meshes.parts().get(i).face();
			var material = state.skin.material(face);
			// Only repeating meshes with an animated sprite get a request. Other slots stay null,
			// and submit draws those without any check.
			if (state.meshes.repeating() && material.sprite().isAnimated())
				state.requests[i] = PWRSpriteRepeats.request(material.sprite());
			state.types[i] = RenderTypes.entityCutoutCull(
				state.skin.texture(face, state.meshes.repeating()));
		}
	}

	@Override
	public void submit(State state, PoseStack poses, SubmitNodeCollector collector, CameraRenderState camera) {
		poses.pushPose();
		poses.mulPose(state.pose);
		for (int i = 0; i < state.types.length; i++) {
			var repeat = state.requests[i];
			// Skip parts whose animated sprite repeat is not available yet.
			if (repeat != null && !repeat.ensureNative()) continue;
			var part = state.meshes.parts().get(i);
			// order(i) gives each part its index as submit order. Each part's buffer is wrapped by
			// the skin for that part's face, using the extracted light and a color of -1.
			collector.order(i).submitCustomGeometry(poses, state.types[i], (pose, buffer) ->
				state.meshes.mesh().renderPart(
					pose, state.skin.wrap(part.face(), state.meshes.repeating(), buffer),
					state.lightCoords, -1, part.id()));
		}
		poses.popPose();
	}

	public static final class State extends EntityRenderState {
		public Matrix4f pose;
		public PWRDebrisMeshes.Loaded meshes;
		public PWRWreckSkins.Skin skin;
		/**
		 * The empty defaults make submit's loop draw nothing if no extraction has filled the
		 * state.
		 */
		public RenderType[] types = new RenderType[0];
		public PWRSpriteRepeats.Request[] requests = new PWRSpriteRepeats.Request[0];
	}
}
