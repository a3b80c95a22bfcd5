/*
 * Unbaked item model for the APR core. Baking resolves the base model and builds two mesh
 * renderers from the Core and Funnel groups of the APR OBJ. The core is drawn once and the funnel
 * at each of twelve precomputed local poses. Those same poses serve three places: the submit path
 * in Draw, the extents reported for bounds, and the Flywheel instanced path in Visual, so all
 * three agree on where funnels sit.
 */
package com.cytavo.client.render;

import com.hbm.client.render.DynamicSpecialWrapper;
import com.hbm.client.render.MeshItemRenderer;
import com.hbm.client.render.flywheel.ItemVisuals;
import com.hbm.client.render.flywheel.MeshItemVisual;
import com.cytavo.blockentity.machine.apr.APRFunnelPoses;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import dev.engine_room.flywheel.api.visual.ItemStackVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

public record APRItemModel(Identifier base) implements ItemModel.Unbaked {
    /**
     * The JSON form has a single base field holding the model identifier.
     */
    public static final MapCodec<APRItemModel> MAP_CODEC = Identifier.CODEC.fieldOf("base").xmap(APRItemModel::new, APRItemModel::base);
    /**
     * Twelve funnel poses, computed once when the class loads and shared read-only by every baked
     * model and visual.
     */
    private static final Matrix4f[] FUNNELS = new Matrix4f[12];

    static {
        // Each slot gets its own Matrix4f before writeItem receives the array, with a fresh
        // identity matrix as the parent.
        for (var i = 0; i < FUNNELS.length; i++) FUNNELS[i] = new Matrix4f();
        APRFunnelPoses.writeItem(new Matrix4f(), FUNNELS);
    }

    @Override
    public void resolveDependencies(ResolvableModel.Resolver resolver) {
        resolver.markDependency(base);
    }

    @Override
    public ItemModel bake(ItemModel.BakingContext context, Matrix4fc transform) {
        var core = renderer(context, transform, "Core");
        var funnel = renderer(context, transform, "Funnel");
        // parts() goes through the reload cache and throws unless the OBJ has exactly the groups
        // Core and Funnel, so a mismatched mesh fails during baking.
        APRMeshes.parts();
        return new DynamicSpecialWrapper(
                new Draw(core, funnel),
                (stack, display, owner) -> null,
                false,
                DynamicSpecialWrapper.properties(context, base),
                CytavoItemFrames.local(7.8, 0.09, new Matrix4f().scaling(0.5F)),
                transform
        );
    }

    /**
     * Builds a mesh renderer restricted to one OBJ group via Optional.of(part), textured with the
     * APR core texture. The bake result is cast through DynamicSpecialWrapper to reach its
     * MeshItemRenderer.
     */
    private MeshItemRenderer renderer(ItemModel.BakingContext context, Matrix4fc transform, String part) {
        var unbaked = new MeshItemRenderer.Unbaked(
                base,
                APRMeshes.MODEL,
                true,
                false,
                true,
                Optional.of(part),
                List.of(),
                List.of(APRMeshes.TEXTURE),
                Optional.empty(),
                Optional.empty(),
                Optional.empty()
        );
        return (MeshItemRenderer) ((DynamicSpecialWrapper) unbaked.bake(context, transform)).renderer();
    }

    @Override
    public MapCodec<? extends ItemModel.Unbaked> type() {
        return MAP_CODEC;
    }

    private record Draw(MeshItemRenderer core, MeshItemRenderer funnel) implements SpecialModelRenderer<Void>, ItemVisuals.Factory<Void> {
        @Override public @Nullable Void extractArgument(ItemStack stack) { return null; }

        @Override
        public void submit(@Nullable Void argument, PoseStack pose, SubmitNodeCollector collector, int light, int overlay, boolean foil, int outline) {
            core.submit(null, pose, collector, light, overlay, foil, outline);
            for (var local : FUNNELS) {
                pose.pushPose();
                pose.mulPose(local);
                funnel.submit(null, pose, collector, light, overlay, foil, outline);
                pose.popPose();
            }
        }

        @Override
        public void getExtents(Consumer<Vector3fc> output) {
            // Funnel extent points are copied into a new vector before transformPosition, because
            // JOML transforms the vector in place.
            core.getExtents(output);
            for (var local : FUNNELS)
                funnel.getExtents(point -> output.accept(local.transformPosition(new Vector3f(point))));
        }

        @Override
        public ItemStackVisual createVisual(VisualizationContext context, @Nullable Void argument, ItemStack stack, ItemDisplayContext display, @Nullable ItemOwner owner) {
            return new Visual(context, core, funnel);
        }
    }

    /**
     * Instanced counterpart of Draw, holding one core visual and one funnel visual per pose in
     * FUNNELS; both arrays have length 12.
     */
    private static final class Visual implements ItemStackVisual {
        private final MeshItemVisual core;
        private final MeshItemVisual[] funnels = new MeshItemVisual[12];
        /**
         * A scratch matrix reused for every funnel's world transform on each frame.
         */
        private final Matrix4f world = new Matrix4f();

        Visual(VisualizationContext context, MeshItemRenderer core, MeshItemRenderer funnel) {
            this.core = new MeshItemVisual(context, core, 0);
            for (var i = 0; i < funnels.length; i++)
                funnels[i] = new MeshItemVisual(context, funnel, 0);
        }

        @Override
        public boolean update(ItemStack stack) {
            var accepted = core.update(stack);
            // &= does not short-circuit, so every funnel is still updated after one returns false.
            // The result is true only if every part accepted the stack.
            for (var funnel : funnels) accepted &= funnel.update(stack);
            return accepted;
        }

        @Override
        public void beginFrame(Matrix4fc parent, int light, int overlay, float partial) {
            core.beginFrame(parent, light, overlay, partial);
            for (var i = 0; i < funnels.length; i++)
                funnels[i].beginFrame(world.set(parent).mul(FUNNELS[i]), light, overlay, partial);
        }

        @Override
        public void hide() {
            core.hide();
            for (var funnel : funnels) funnel.hide();
        }

        @Override
        public void delete() {
            core.delete();
            for (var funnel : funnels) funnel.delete();
        }
    }
}
