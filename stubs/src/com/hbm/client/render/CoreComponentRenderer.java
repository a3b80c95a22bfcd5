// Stand-in for the host mod (com.hbm): com.hbm.client.render.CoreComponentRenderer, written from the addon's callers.
package com.hbm.client.render;

import com.hbm.blockentity.MachineBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** The native renderer of the DFC emitter, receiver, injector and stabilizer. */
public class CoreComponentRenderer implements BlockEntityRenderer<MachineBlockEntity, CoreComponentRenderer.State> {
    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(MachineBlockEntity blockEntity, State state, float partialTick, Vec3 cameraPosition,
            ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
    }

    /**
     * Submits nothing here, and extraction fills no state, where the host draws the emitter,
     * receiver, injector or stabilizer.
     */
    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
    }

    public static class State extends HybridBlockEntityRenderState {
    }
}
