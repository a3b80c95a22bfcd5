// Stand-in for the host mod (com.hbm): com.hbm.client.render.DynamicSpecialWrapper, written from the addon's callers.
package com.hbm.client.render;

import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.item.ModelRenderProperties;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.jspecify.annotations.Nullable;

/**
 * An item model drawing a special renderer (and, when it is an ItemVisuals.Factory, its Flywheel
 * visual) with per-display-context poses.
 */
public class DynamicSpecialWrapper<T> implements ItemModel {
    private final SpecialModelRenderer<T> renderer;

    /**
     * @param animated whether the argument is extracted again every frame
     * @param poses    the local pose per display context
     */
    public DynamicSpecialWrapper(SpecialModelRenderer<T> renderer, ArgumentExtractor<T> extractor, boolean animated,
            ModelRenderProperties properties, Map<ItemDisplayContext, Matrix4f> poses, Matrix4fc transform) {
        this.renderer = renderer;
    }

    /**
     * @param poseOverride replaces the display context's pose per argument (given the pose it
     *                     would use)
     */
    public DynamicSpecialWrapper(SpecialModelRenderer<T> renderer, ArgumentExtractor<T> extractor,
            PoseOverride<T> poseOverride, boolean animated, ModelRenderProperties properties,
            Map<ItemDisplayContext, Matrix4f> poses, Matrix4fc transform) {
        this.renderer = renderer;
    }

    /** Without per-context poses. */
    public DynamicSpecialWrapper(SpecialModelRenderer<T> renderer, ArgumentExtractor<T> extractor, boolean animated,
            ModelRenderProperties properties, Matrix4fc transform) {
        this(renderer, extractor, animated, properties, Map.of(), transform);
    }

    /** The render properties (transforms, particle) of the named item model. */
    public static ModelRenderProperties properties(ItemModel.BakingContext context, Identifier model) {
        return null;
    }

    public SpecialModelRenderer<T> renderer() {
        return renderer;
    }

    public void update(ItemStackRenderState output, ItemStack stack, ItemModelResolver resolver, ItemDisplayContext display,
            @Nullable ClientLevel level, @Nullable ItemOwner owner, int seed) {
    }

    @FunctionalInterface
    public interface PoseOverride<T> {
        Matrix4fc pose(T argument, ItemDisplayContext display, Matrix4fc fallback);
    }

    @FunctionalInterface
    public interface ArgumentExtractor<T> {
        @Nullable T extract(ItemStack stack, ItemDisplayContext display, @Nullable ItemOwner owner);
    }
}
