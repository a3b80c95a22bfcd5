// Stand-in for the host mod (com.hbm): com.hbm.client.render.RBMKFuelRodRenderer, written from the addon's callers.
package com.hbm.client.render;

import com.hbm.blockentity.machine.rbmk.RBMKRodBlockEntity;
import com.cytavo.client.RBMKFuelColorState;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The RBMK fuel rod column: rods, then the Cherenkov glow. Mixin target: submit's second
 * submitCustomGeometry call is the glow.
 */
public class RBMKFuelRodRenderer implements BlockEntityRenderer<RBMKRodBlockEntity, RBMKFuelRodRenderer.State> {
    private static final RenderType CHERENKOV = null;
    private static final RenderType RODS = null;

    public RBMKFuelRodRenderer() {
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(RBMKRodBlockEntity blockEntity, State state, float partialTick, Vec3 cameraPosition,
            ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        collector.submitCustomGeometry(pose, RODS, (_, _) -> {
        });
        collector.submitCustomGeometry(pose, CHERENKOV, (_, _) -> {
        });
    }

    /** The column's render state; the addon's mixin adds the glow profile (plain bodies here). */
    public static class State extends HybridBlockEntityRenderState implements RBMKFuelColorState {
        /** Rod column height in blocks. */
        public int layers;

        @Override
        public int cursed$glowProfile() {
            return 0;
        }

        @Override
        public void cursed$glowProfile(int glowProfile) {
        }
    }
}
