// Stand-in for the host mod (com.hbm): com.hbm.client.render.DoorGenericRenderer, written from the addon's callers.
package com.hbm.client.render;

import com.hbm.blockentity.door.DoorBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Draws any door from its type's render definition. */
public class DoorGenericRenderer implements BlockEntityRenderer<DoorBlockEntity, DoorGenericRenderer.State> {
    @Override
    public State createRenderState() {
        return new State();
    }

    /**
     * The empty body skips the vanilla default, which fills the base state's position, block state
     * and light.
     */
    @Override
    public void extractRenderState(DoorBlockEntity blockEntity, State state, float partialTick, Vec3 cameraPosition,
            ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
    }

    @Override
    public int getViewDistance() {
        return 128;
    }

    public static class State extends BlockEntityRenderState {
        public final DoorState door = new DoorState();
    }
}
