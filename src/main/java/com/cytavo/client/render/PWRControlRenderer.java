/*
 * Draws a control-rod column in the vanilla pipeline only when Flywheel does not visualize the
 * level, or when the state forces native drawing. extractRenderState copies the column's style,
 * height, rod position and stacked flag into State. submit works only from that State. It draws
 * from the bottom block downward through the segments, stopping at once for a retained or stacked
 * block. Mesh group ids come from a cache keyed by style, so each style's OBJ is parsed only once
 * per cache lifetime.
 */
package com.cytavo.client.render;

import com.hbm.client.model.Meshes;
import com.hbm.client.render.HybridBlockEntityRenderState;
import com.hbm.render.loader.HFRWavefrontObject;
import com.cytavo.blockentity.machine.pwr.PWRControlBlockEntity;
import com.cytavo.blocks.machine.pwr.PWRColumnBlock;
import com.cytavo.client.PWRControlPoses;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.engine_room.flywheel.api.visualization.ConcurrentRenderStateExtraction;
import dev.engine_room.flywheel.api.visualization.VisualizationManager;
import dev.engine_room.flywheel.lib.util.RendererReloadCache;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Native renderer of a control rod column: one side and one end segment per block of height,
 * raised by the rods' position, with a cap on the top segment and one on the bottom. Matches
 * PWRControlVisual, which takes over where Flywheel runs.
 */
public final class PWRControlRenderer implements BlockEntityRenderer<PWRControlBlockEntity, PWRControlRenderer.State>, ConcurrentRenderStateExtraction {
	/// Meshes and textures of the modern (lwr_control) and the classic (reactor_control) column.
	public static final Identifier MODERN_MESH = Identifier.parse("cytavo:models/cytavo/pwr_control_final.obj");
	public static final Identifier CLASSIC_MESH = Identifier.parse("cytavo:models/cytavo/pwr_control_classic.obj");
	public static final Identifier MODERN_SIDE = Identifier.parse("cytavo:textures/block/pwr/pwr_control_side.png");
	public static final Identifier CLASSIC_SIDE = Identifier.parse("cytavo:textures/block/reactor_control_side.png");
	public static final Identifier MODERN_TOP = Identifier.parse("cytavo:textures/block/pwr/pwr_control_top.png");
	public static final Identifier CLASSIC_TOP = Identifier.parse("cytavo:textures/block/reactor_control_top.png");

	/// Group ids of the side, end, top cap and bottom cap, per style.
	private record Parts(HFRWavefrontObject mesh, int side, int end, int top, int bottom) {}

	/**
	 * Keyed by the modern flag, so it holds at most two entries, one per column style.
	 */
	private static final RendererReloadCache<Boolean, Parts> PARTS = new RendererReloadCache<>(modern -> {
		HFRWavefrontObject mesh = Meshes.load(modern ? MODERN_MESH : CLASSIC_MESH);
		return new Parts(mesh, mesh.partId("RodsSide"), mesh.partId("RodsEnd"), mesh.partId("RodsEndTop"), mesh.partId("RodsEndBtm"));
	});

	/**
	 * The context is not needed; everything comes from the cache and the render state.
	 */
	public PWRControlRenderer(BlockEntityRendererProvider.Context context) {}

	@Override
	public State createRenderState() {
		return new State();
	}

	/// A raised column reaches above its own block.
	@Override
	public boolean shouldRenderOffScreen() {
		return true;
	}

	@Override
	public void extractRenderState(PWRControlBlockEntity control, State state, float partial, Vec3 camera,
			ModelFeatureRenderer.@Nullable CrumblingOverlay crumbling) {
		BlockEntityRenderer.super.extractRenderState(control, state, partial, camera, crumbling);
		// A retained state makes submit draw nothing, leaving the column to PWRControlVisual.
		state.retained = !state.forceNative && VisualizationManager.supportsVisualization(control.getLevel());
		// Only the bottom block of a column draws; a stacked one has a column block above it.
		state.active = !control.getBlockState().getValue(PWRColumnBlock.STACKED);
		state.modern = ((PWRColumnBlock) control.getBlockState().getBlock()).modern;
		state.height = control.height();
		// For example, position 0.25 with height 4 raises the rods by 1 block.
		state.displacement = control.pwrControlPosition() * state.height;
	}

	@Override
	public void submit(State state, PoseStack poses, SubmitNodeCollector collector, CameraRenderState camera) {
		// Stops before the cache lookup for Flywheel-drawn columns and for stacked blocks.
		if (state.retained || !state.active) return;
		Parts parts = PARTS.get(state.modern);
		RenderType side = RenderTypes.entityCutout(state.modern ? MODERN_SIDE : CLASSIC_SIDE);
		RenderType top = RenderTypes.entityCutout(state.modern ? MODERN_TOP : CLASSIC_TOP);
		// The modern column shows its top texture on the segment ends, the classic one its side.
		RenderType end = state.modern ? top : side;
		// Copied into a local so the geometry lambdas capture a plain int.
		int light = state.lightCoords;
		poses.pushPose();
		// Centres the column in X and Z and lifts the whole stack by the rod displacement.
		poses.translate(0.5, state.displacement, 0.5);
		// Each segment sits one block below the previous one. The top cap goes on the first
		// segment and the bottom cap on the last.
		for (int i = 0; i < state.height; i++) {
			collector.submitCustomGeometry(poses, side, (pose, buffer) -> parts.mesh().renderPart(pose, buffer, light, -1, parts.side()));
			// Whether a segment shows its end depends on the displacement and the segment's index,
			// as PWRControlPoses decides.
			if (PWRControlPoses.endVisible(state.displacement, i))
				collector.submitCustomGeometry(poses, end, (pose, buffer) -> parts.mesh().renderPart(pose, buffer, light, -1, parts.end()));
			if (i == 0)
				collector.submitCustomGeometry(poses, top, (pose, buffer) -> parts.mesh().renderPart(pose, buffer, light, -1, parts.top()));
			if (i == state.height - 1)
				collector.submitCustomGeometry(poses, top, (pose, buffer) -> parts.mesh().renderPart(pose, buffer, light, -1, parts.bottom()));
			// The stack keeps this downward step until popPose, so every later segment sits lower.
			poses.translate(0, -1, 0);
		}
		poses.popPose();
	}

	/**
	 * Filled only by extractRenderState; submit reads nothing else.
	 */
	public static final class State extends HybridBlockEntityRenderState {
		boolean retained;
		boolean active;
		boolean modern;
		int height;
		double displacement;
	}
}
