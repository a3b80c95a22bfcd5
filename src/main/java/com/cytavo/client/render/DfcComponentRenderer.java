/*
 * Draws one machine component either through a fallback renderer or from a per-frame snapshot.
 * extractRenderState records the mode from DfcRuntimeData.enabled() in the State, and submit
 * branches on that stored flag, so both calls must see the same State. When the mode is off, both
 * forward to the nested CoreComponentRenderer state. When it is on, extraction captures a
 * DfcComponentSnapshot and its part meshes, and submit layers model, beams and flare through
 * ordered collectors unless the component is left to the visualizer.
 */
package com.cytavo.client.render;

import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.client.render.CoreComponentRenderer;
import com.hbm.client.render.HybridBlockEntityRenderState;
import com.hbm.client.render.WorldRenderPipeline;
import com.hbm.render.loader.HFRWavefrontObject;
import com.hbm.render.util.Vertices;
import com.cytavo.blockentity.machine.dfc.DfcRuntimeData;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.engine_room.flywheel.api.visualization.ConcurrentRenderStateExtraction;
import dev.engine_room.flywheel.api.visualization.VisualizationManager;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.OrderedSubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class DfcComponentRenderer implements BlockEntityRenderer<MachineBlockEntity, DfcComponentRenderer.State>, ConcurrentRenderStateExtraction {

	/**
	 * Fallback renderer used while {@code DfcRuntimeData.enabled()} is off.
	 */
	private final CoreComponentRenderer baseline = new CoreComponentRenderer();

	@Override
	public State createRenderState() {
		return new State();
	}

	@Override
	public boolean shouldRenderOffScreen() {
		return true;
	}

	@Override
	public int getViewDistance() {
		// Keeps the component drawn up to 256 blocks from the camera, well past the vanilla
		// default of 64.
		return 256;
	}

	@Override
	public void extractRenderState(MachineBlockEntity be, State state, float partialTick, Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay) {
		// The default extraction fills the shared fields, including lightCoords, which draw later
		// uses for world-lit parts.
		BlockEntityRenderer.super.extractRenderState(be, state, partialTick, cameraPosition, crumblingOverlay);
		// Read again every frame, so a change of mode applies from the next extraction; the
		// fallback state is only refreshed while this is false.
		state.cursed = DfcRuntimeData.enabled();
		if (!state.cursed) {
			baseline.extractRenderState(be, state.baseline, partialTick, cameraPosition, crumblingOverlay);
			return;
		}
		state.snapshot = DfcComponentSnapshot.extract(be, partialTick);
		// stabilizers are always drawn here; other kinds defer to the visualizer when one is available
		state.retained = state.snapshot.kind != DfcModelParts.Kind.STABILIZER
				&& !state.forceNative
				&& VisualizationManager.supportsVisualization(be.getLevel());
		// Every non-fallback path can reach draw, which reads state.parts.mesh, so this must be
		// set even for stabilizers.
		state.parts = DfcComponentMeshes.PARTS.get(state.snapshot.kind);
	}

	@Override
	public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cameraRenderState) {
		if (!state.cursed) {
			baseline.submit(state.baseline, poseStack, collector, cameraRenderState);
			return;
		}
		DfcComponentSnapshot snapshot = state.snapshot;
		// Tested before the retained check, so stabilizers never return early and are always drawn
		// here.
		if (snapshot.kind == DfcModelParts.Kind.STABILIZER) {
			// lens first, then the beams, then the glass on top
			for (var draw : snapshot.draws)
				if (draw.material() == DfcComponentSnapshot.Material.LENS) draw(state, draw, poseStack, collector.order(0));
			// Layers 0, 1 and 2 stack lens, beams and glass; the beam call is skipped when there
			// are no beams.
			if (!snapshot.beams.isEmpty()) DfcBeamDraw.submit(snapshot.beams, poseStack, collector.order(1), DfcRenderTypes.STABILIZER_BEAM);
			for (var draw : snapshot.draws)
				if (draw.material() == DfcComponentSnapshot.Material.GLASS) draw(state, draw, poseStack, collector.order(2));
			return;
		}
		// a retained component is drawn by the visualizer, so nothing is submitted here
		if (state.retained) return;
		// Pulsers put beams on layer 0 under the model, while other kinds put the model on 0 and
		// beams on 1.
		if (snapshot.kind == DfcModelParts.Kind.PULSER) {
			// the pulser's beams go below its model
			DfcBeamDraw.submit(snapshot.beams, poseStack, collector.order(0));
			for (var draw : snapshot.draws) draw(state, draw, poseStack, collector.order(1));
		} else {
			for (var draw : snapshot.draws) draw(state, draw, poseStack, collector.order(0));
			// other kinds draw their beams above the model
			DfcBeamDraw.submit(snapshot.beams, poseStack, collector.order(1));
		}
		// camera-facing hadron flare, one layer above the beams
		if (snapshot.flare != null) {
			// Push and pop keep the flare's translation and rotation from reaching later submits.
			poseStack.pushPose();
			poseStack.translate(snapshot.flare.x, snapshot.flare.y, snapshot.flare.z);
			// Applying the camera orientation turns the flat quad to face the viewer.
			poseStack.rotate(cameraRenderState.orientation);
			collector.order(2).submitCustomGeometry(poseStack, DfcRenderTypes.additive(DfcComponentMeshes.HADRON), (pose, buffer) -> {
				int light = LightTexture.FULL_BRIGHT;
				// Four corners of an 8 by 8 quad centred on the flare point, with colour -1
				// (opaque white) and U mirrored, so x = -4 maps to u = 1.
				Vertices.emit(buffer, pose, -4, -4, 0, -1, 1, 1, light, 0, 0, 1);
				Vertices.emit(buffer, pose, -4, 4, 0, -1, 1, 0, light, 0, 0, 1);
				Vertices.emit(buffer, pose, 4, 4, 0, -1, 0, 0, light, 0, 0, 1);
				Vertices.emit(buffer, pose, 4, -4, 0, -1, 0, 1, light, 0, 0, 1);
			});
			poseStack.popPose();
		}
	}

	/**
	 * Applies the draw's own pose, picks a render type from its material and emits one named part
	 * of the mesh.
	 */
	private static void draw(State state, DfcComponentSnapshot.Draw draw, PoseStack poseStack, OrderedSubmitNodeCollector collector) {
		poseStack.pushPose();
		poseStack.mulPose(draw.pose());
		RenderType type = switch (draw.material()) {
			// A part named "Fan" uses a one-sided cutout instead of the solid type.
			case SOLID -> draw.part().equals("Fan") ? WorldRenderPipeline.oneSidedCutout(draw.texture()) : DfcRenderTypes.solid(draw.texture());
			case LENS -> DfcRenderTypes.lens(draw.texture());
			case GLASS -> DfcRenderTypes.stabilizerGlass(draw.texture());
			case ADDITIVE -> DfcRenderTypes.additive(draw.texture());
		};
		// the fan, lens and glass take world light; everything else is full bright
		int light = draw.part().equals("Fan") || draw.material() == DfcComponentSnapshot.Material.LENS || draw.material() == DfcComponentSnapshot.Material.GLASS ? state.lightCoords : LightTexture.FULL_BRIGHT;
		HFRWavefrontObject mesh = state.parts.mesh;
		// The part id is resolved outside the callback, so the callback only emits vertices.
		int part = mesh.partId(draw.part());
		collector.submitCustomGeometry(poseStack, type, (pose, buffer) -> mesh.renderPart(pose, buffer, light, draw.color(), part));
		poseStack.popPose();
	}

	public static final class State extends HybridBlockEntityRenderState {
		// state for the fallback renderer
		final CoreComponentRenderer.State baseline = new CoreComponentRenderer.State();
		boolean cursed;
		/**
		 * True when a non-stabilizer component is handed to the visualizer and submit emits
		 * nothing for it.
		 */
		boolean retained;
		/**
		 * Set only while cursed is true; otherwise it keeps the value from an earlier frame and
		 * submit does not read it.
		 */
		DfcComponentSnapshot snapshot;
		DfcComponentMeshes.Parts parts;
	}
}
