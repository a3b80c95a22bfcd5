// Stand-in for the host mod (com.hbm): com.hbm.client.render.CoreRenderer, written from the addon's callers.
package com.hbm.client.render;

import com.hbm.blockentity.machine.dfc.DfcChamberBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** The DFC core's native renderer. */
public class CoreRenderer implements BlockEntityRenderer<DfcChamberBlockEntity, CoreRenderer.State> {
    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(DfcChamberBlockEntity blockEntity, State state, float partialTick, Vec3 cameraPosition,
            ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
    }

    /**
     * Submits nothing here, and extraction fills no state, where the host draws the core.
     */
    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
    }

    public static class State extends HybridBlockEntityRenderState {
    }
}
