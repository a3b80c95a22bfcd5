/*
 * Each frame, extraction copies the part, facing, interpolated angle, blade diameter and cached
 * meshes into a State. submit builds one rotor matrix from these values. It then stacks per-piece
 * offsets on copies of that matrix and draws single mesh groups through draw. The shaft is always
 * drawn. Blades or flywheel surfaces follow depending on the part's role.
 */
package com.cytavo.client.render;

import com.cytavo.blockentity.machine.turbine.TurbineComponentBlockEntity;
import com.cytavo.blockentity.machine.turbine.TurbineComponentFrame;
import com.cytavo.blockentity.machine.turbine.TurbinePart;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.engine_room.flywheel.api.visualization.ConcurrentRenderStateExtraction;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

/// Natively draws the rotating shaft, blades and flywheels of a turbine component.
public final class TurbineRenderer<T extends TurbineComponentBlockEntity>
        implements BlockEntityRenderer<T, TurbineRenderer.State>, ConcurrentRenderStateExtraction {

    /**
     * The context is not used.
     */
    public TurbineRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    /// The rotor may extend past the block's own bounds.
    public boolean shouldRenderOffScreen() {
        return true;
    }

    @Override
    public void extractRenderState(T entity, State state, float partial, Vec3 camera, ModelFeatureRenderer.@Nullable CrumblingOverlay breaking) {
        // The super call fills the shared state fields, including lightCoords, which draw passes
        // to the mesh.
        BlockEntityRenderer.super.extractRenderState(entity, state, partial, camera, breaking);
        TurbineComponentFrame frame = entity.frame();
        state.part = entity.part();
        // Stored reversed; TurbineMotion reverses it again to choose the spin direction and blade
        // mirroring.
        state.facing = entity.direction().getOpposite();
        state.angle = frame.angle(partial);
        state.diameter = frame.bladeDiameter();
        // The first call loads and checks the meshes; later calls return the cached record.
        state.parts = TurbineMeshes.parts();
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        // JOML methods change their receiver, so every use below starts from a new copy of body.
        Matrix4f body = TurbineMotion.rotor(new Matrix4f(), state.part, state.facing, state.angle);
        draw(state, pose, collector, TurbineMotion.shaft(new Matrix4f(body), state.part),
                RenderTypes.entityCutoutCull(TurbineMeshes.HARDWARE), false, state.parts.shaftId());
        if (state.part.role() == TurbinePart.Role.BLADES) {
            int blade = state.parts.bladeId();
            // Two blade copies; TurbineMotion.blade shrinks, twists and shifts the second copy.
            for (int copy = 0; copy < 2; copy++)
                draw(state, pose, collector, TurbineMotion.blade(new Matrix4f(body), state.facing, state.diameter, copy),
                        RenderTypes.entityCutout(TurbineMeshes.HARDWARE), false, blade);
        } else if (state.part.role() == TurbinePart.Role.FLYWHEEL) {
            int id = TurbineMeshes.wheelIndex(state.part.size());
            // Matches TurbineMotion.flywheel. Size 3, for example, gives index 2 and two copies,
            // so groups wheelIds[2] and wheelIds[3] are each drawn twice, four draws in all.
            int copies = state.part.size() <= 3 ? 2 : 1;
            for (int copy = 0; copy < copies; copy++) {
                Matrix4f delta = TurbineMotion.flywheel(new Matrix4f(body), state.part.size(), copy);
                // Face 0 uses the light type on the first surface group, and face 1 uses the dark
                // type on the ".001" group.
                for (int face = 0; face < 2; face++)
                    draw(state, pose, collector, delta,
                            TurbineRenderTypes.flywheel(face == 0), true, state.parts.wheelIds()[id + face]);
            }
        }
    }

    /**
     * The push and pop keep delta to this one submission. The flag picks which mesh the group id
     * indexes.
     */
    private static void draw(State state, PoseStack pose, SubmitNodeCollector collector, Matrix4f delta, RenderType type, boolean flywheel, int part) {
        pose.pushPose();
        pose.mulPose(delta);
        // The lambda runs at submission time and reads the state then; -1 is passed as the color.
        collector.submitCustomGeometry(pose, type, (matrices, consumer) -> (flywheel
                ? state.parts.flywheel() : state.parts.mesh()).renderPart(matrices, consumer, state.lightCoords,
                -1, part));
        pose.popPose();
    }

    /// Part data and the interpolated rotor angle copied for the render thread.
    public static final class State extends BlockEntityRenderState {
        TurbinePart part;
        Direction facing;
        TurbineMeshes.Parts parts;
        double angle;
        double diameter;
    }
}
