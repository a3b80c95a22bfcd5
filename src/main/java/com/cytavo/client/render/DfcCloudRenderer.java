/*
 * Renders cloud entities. Extraction records a cloud snapshot and whether Flywheel visualizes the
 * level. When it does, submit leaves the sphere to that path. Otherwise submit draws the cached
 * sphere once per snapshot draw, each uniformly scaled around the entity and tinted through its
 * own render type, then passes to the base renderer.
 */
package com.cytavo.client.render;

import com.hbm.render.loader.HFRWavefrontObject;
import com.cytavo.client.DfcCloudSnapshot;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.engine_room.flywheel.api.visualization.ConcurrentRenderStateExtraction;
import dev.engine_room.flywheel.api.visualization.VisualizationManager;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;

public final class DfcCloudRenderer<T extends Entity>
		extends EntityRenderer<T, DfcCloudRenderer.State> implements ConcurrentRenderStateExtraction {
	/**
	 * A shadow radius of 0 keeps the base renderer from drawing a ground shadow.
	 */
	public DfcCloudRenderer(EntityRendererProvider.Context context) { super(context); shadowRadius = 0; }

	// Clouds are never frustum-culled.
	@Override
	protected boolean affectedByCulling(T entity) { return false; }

	@Override
	public State createRenderState() { return new State(); }

	@Override
	public void extractRenderState(T entity, State state, float partialTicks) {
		super.extractRenderState(entity, state, partialTicks);
		// When true, submit skips its own sphere drawing and leaves the cloud to the Flywheel
		// visual.
		state.retained = VisualizationManager.supportsVisualization(entity.level());
		state.snapshot = DfcCloudSnapshot.extract(entity, partialTicks);
	}

	@Override
	public void submit(State state, PoseStack pose, SubmitNodeCollector submit, CameraRenderState camera) {
		if (!state.retained) {
			HFRWavefrontObject mesh = DfcCloudMeshes.MESH.get("sphere");
			for (var draw : state.snapshot.draws()) {
				// Push and pop keep each draw's scale from carrying into the next draw and the
				// base submit.
				pose.pushPose();
				pose.scale(draw.scale(), draw.scale(), draw.scale());
				RenderType type = DfcRenderTypes.cloudTint(draw.material(), DfcCoreMeshes.WHITE,
								draw.r(), draw.g(), draw.b(), draw.a());
				submit.submitCustomGeometry(pose, type, (poseStack, vertices) ->
						mesh.render(poseStack, vertices, LightTexture.FULL_BRIGHT, -1));
				pose.popPose();
			}
		}
		super.submit(state, pose, submit, camera);
	}

	public static final class State extends EntityRenderState {
		DfcCloudSnapshot snapshot;
		boolean retained;
	}
}
