/*
 * Draws the wind turbine's blades group natively, rotated about the vertical axis by the
 * interpolated blade angle. Extraction decides whether a retained visual draws this turbine
 * instead; in that case submit draws nothing. The mesh record comes from the reload cache in
 * WindTurbineMeshes, so only the first extraction, or the first one after a reload, loads the
 * model.
 */
package com.cytavo.client.render;

import com.hbm.client.render.HybridBlockEntityRenderState;
import com.cytavo.blockentity.machine.WindTurbineBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.engine_room.flywheel.api.visualization.ConcurrentRenderStateExtraction;
import dev.engine_room.flywheel.api.visualization.VisualizationManager;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/// Draws the blades natively unless a Flywheel visual handles this turbine.
public final class WindTurbineRenderer
    implements BlockEntityRenderer<WindTurbineBlockEntity, WindTurbineRenderer.State>,
        ConcurrentRenderStateExtraction {

    @Override
    public State createRenderState() {
        return new State();
    }

    /// The blades may extend past the block's own bounds.
    public boolean shouldRenderOffScreen() {
        return true;
    }

    /**
     * The distance within which this renderer is asked to draw the turbine.
     */
    public int getViewDistance() {
        return 512;
    }

    @Override
    public void extractRenderState(
            WindTurbineBlockEntity turbine,
            State state,
            float partial,
            Vec3 camera,
            ModelFeatureRenderer.@Nullable CrumblingOverlay breaking
    ) {
        BlockEntityRenderer.super.extractRenderState(turbine, state, partial, camera, breaking);
        // True only when the inherited forceNative flag is clear and the level supports
        // visualization. The retained visual then draws the turbine, and submit skips it.
        state.retained = !state.forceNative
                && VisualizationManager.supportsVisualization(turbine.getLevel());
        // Interpolates between the previous and current angles packed in bladeAngles; partial 0.5
        // between 10 and 20 gives 15.
        state.angle = WindTurbineMeshes.angle(turbine, partial);
        state.parts = WindTurbineMeshes.parts();
    }

    @Override
    public void submit(
            State state,
            PoseStack poses,
            SubmitNodeCollector collector,
            CameraRenderState camera
    ) {
        // Skipping here keeps the blades from being drawn twice.
        if (state.retained) return;
        poses.pushPose();
        // Moves to the block centre in x/z before turning, so the blades spin about the block's
        // vertical axis and not its corner.
        poses.translate(.5D, 0D, .5D);
        // A negative Y rotation, the same sign as WindTurbineMeshes.pose, so native and retained
        // drawing turn the same way.
        poses.rotate(Axis.YN.rotationDegrees(state.angle));
        // Only the blades group is submitted; this renderer never draws the base group.
        collector.submitCustomGeometry(
                poses,
                RenderTypes.entityCutoutCull(WindTurbineMeshes.TEXTURE),
                (pose, consumer) -> state.parts.model().renderPart(
                        pose,
                        consumer,
                        state.lightCoords,
                        -1,
                        state.parts.blades()
                )
        );
        poses.popPose();
    }

    /// Whether a retained visual draws the turbine, the interpolated blade angle and the loaded parts.
    public static final class State extends HybridBlockEntityRenderState {
        boolean retained;
        float angle;
        WindTurbineMeshes.Parts parts;
    }
}
