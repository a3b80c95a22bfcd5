/*
 * Renders the DFC chamber core in one of two modes, chosen each frame by DfcRuntimeData.enabled().
 * When it is off, extraction and submission both go to a wrapped CoreRenderer that keeps its own
 * nested state. When it is on, extraction captures a DfcCoreSnapshot and decides whether retained
 * Flywheel visuals are in use. Submit then draws the snapshot's mesh draws, flare, tubes, sparks
 * and beams directly, or only its premultiplied draws when retained. The cursed and retained flags
 * set during extraction steer every branch of submit, so extraction must run first each frame.
 */
package com.cytavo.client.render;

import com.hbm.blockentity.machine.dfc.DfcChamberBlockEntity;
import com.hbm.client.render.CoreRenderer;
import com.hbm.client.render.HybridBlockEntityRenderState;
import com.hbm.render.loader.HFRWavefrontObject;
import com.hbm.render.util.SparksRenderer;
import com.cytavo.blockentity.machine.dfc.DfcRuntimeData;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.engine_room.flywheel.api.visualization.ConcurrentRenderStateExtraction;
import dev.engine_room.flywheel.api.visualization.VisualizationManager;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class DfcCoreRenderer implements BlockEntityRenderer<DfcChamberBlockEntity,DfcCoreRenderer.State>,ConcurrentRenderStateExtraction {
	/**
	 * A single CoreRenderer instance; its per-frame data lives in State.baseline, not in this
	 * renderer.
	 */
	private final CoreRenderer baseline = new CoreRenderer();

	@Override
	public State createRenderState() { return new State(); }

	public boolean shouldRenderOffScreen() { return true; }

	public int getViewDistance() { return 256; }

	@Override
	public void extractRenderState(DfcChamberBlockEntity entity,State state,float partial,Vec3 camera,
		ModelFeatureRenderer.@Nullable CrumblingOverlay overlay
	) {
		// Fills the common block-entity fields before the mode branch, so both modes have them.
		BlockEntityRenderer.super.extractRenderState(entity,state,partial,camera,overlay);
		state.cursed = DfcRuntimeData.enabled();
		if (!state.cursed) {
			baseline.extractRenderState(entity,state.baseline,partial,camera,overlay);
			return;
		}
		state.snapshot = DfcCoreSnapshot.extract(entity,partial);
		// Retained mode needs both a level that supports visualization and forceNative being
		// false. The snapshot is extracted either way, because submit still draws premultiplied
		// draws in retained mode.
		state.retained = !state.forceNative && VisualizationManager.supportsVisualization(entity.getLevel());
	}

	@Override
	public void submit(State state,PoseStack poses,SubmitNodeCollector collector,CameraRenderState camera) {
		if (!state.cursed) {
			baseline.submit(state.baseline,poses,collector,camera);
			return;
		}
		DfcCoreSnapshot snapshot = state.snapshot;
		for (DfcCoreSnapshot.Draw draw : snapshot.draws) {
			// retained (instanced) visuals handle everything except premultiplied draws
			if (state.retained && draw.material() != DfcCoreSnapshot.Material.PREMULTIPLIED) continue;
			// Uses the same reload cache as MODELS, so the direct and instanced paths share one
			// loaded object.
			HFRWavefrontObject mesh = DfcCoreMeshes.MESHES.get(draw.mesh());
			poses.pushPose();
			poses.mulPose(draw.pose());
			RenderType type = DfcRenderTypes.coreTint(draw.material(),DfcCoreMeshes.WHITE,draw.r(),draw.g(),draw.b(),draw.a());
			collector.submitCustomGeometry(poses,type,(pose,buffer) -> {
				// A null part renders the whole object, as MODELS keeps every group. The tint
				// travels in the render type, so vertices get full brightness and white.
				if (draw.part() == null) mesh.render(pose,buffer,LightTexture.FULL_BRIGHT,0xFFFFFFFF);
				else mesh.renderPart(pose,buffer,LightTexture.FULL_BRIGHT,0xFFFFFFFF,mesh.partId(draw.part()));
			});
			poses.popPose();
		}
		// In retained mode, flare, tubes, sparks and beams are left to the visuals, like the
		// non-premultiplied draws.
		if (state.retained) return;
		if (snapshot.flare != null) {
			poses.pushPose();
			poses.mulPose(snapshot.flare);
			collector.submitCustomGeometry(poses,DfcRenderTypes.coreAdditiveCull(DfcCoreMeshes.WHITE),(pose,buffer) -> DfcCoreGeometry.flare(pose,buffer,snapshot.color));
			poses.popPose();
		}
		for (DfcCoreSnapshot.Tube tube : snapshot.tubes) {
			poses.pushPose();
			poses.mulPose(tube.pose());
			collector.submitCustomGeometry(poses,DfcRenderTypes.additive(DfcCoreMeshes.NOISE),(pose,buffer) -> DfcCoreGeometry.tube(pose,buffer,tube));
			poses.popPose();
		}
		if (snapshot.sparks) {
			poses.pushPose();
			// Sparks are centred in the block and scaled to 5/16 around that point.
			poses.translate(0.5,0.5,0.5);
			poses.scale(5 / 16F,5 / 16F,5 / 16F);
			collector.submitCustomGeometry(poses,SparksRenderer.SPARK_LINES,(pose,buffer) -> {
				// Each of the three iterations emits two sparks. One is seeded from half the tick
				// count and one from the full count, with seeds spaced 10000 apart. At ticks 40
				// the seeds are 20, 10020, 20020 and 40, 10040, 20040.
				for (int i = 0; i < 3; i++) {
					SparksRenderer.renderSpark(pose,buffer,(int)(snapshot.ticks / 2) + i * 10000,0,0,0,1.5F,5,10,0xFFFF,0xFFFFFF);
					SparksRenderer.renderSpark(pose,buffer,(int)snapshot.ticks + i * 10000,0,0,0,3,5,10,0xFFFF,0xFFFFFF);
				}
			});
			poses.popPose();
		}
		DfcBeamDraw.submit(snapshot.beams,poses,collector);
	}

	/**
	 * Per-frame state. Baseline is only filled when cursed is false, and snapshot and retained
	 * only when it is true, so the unused fields may keep values from an earlier frame.
	 */
	public static final class State extends HybridBlockEntityRenderState {
		final CoreRenderer.State baseline = new CoreRenderer.State();
		boolean cursed;
		boolean retained;
		DfcCoreSnapshot snapshot;
	}
}
