/*
 * Wires AMS machine rendering into client setup. It provides vanilla block entity renderer
 * providers for the base and driver blocks, and registers Flywheel visualizers for three block
 * entity types. It also registers an item model codec and passes on the pipelines that
 * AMSRenderTypes owns.
 */
package com.cytavo.client.render;

import com.cytavo.blockentity.machine.ams.AMSBaseBlockEntity;
import com.cytavo.blockentity.machine.ams.AMSDriverBlockEntity;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.client.CursedItemVisuals;
import com.cytavo.client.render.flywheel.AMSBaseVisual;
import com.cytavo.client.render.flywheel.AMSDriverVisual;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.serialization.MapCodec;

import dev.engine_room.flywheel.lib.visualization.SimpleBlockEntityVisualizer;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.resources.Identifier;

public final class AMSRenderers {

    private AMSRenderers() {
    }

    /**
     * The provider ignores its context and builds a new renderer each time it is invoked; driver()
     * below works the same way.
     */
    public static BlockEntityRendererProvider<AMSBaseBlockEntity, AMSBaseRenderer.State> base() {
        return context -> new AMSBaseRenderer();
    }

    public static BlockEntityRendererProvider<AMSDriverBlockEntity, AMSDriverRenderer.State> driver() {
        return context -> new AMSDriverRenderer();
    }

    /**
     * Custom instance types are set up before any visualizer is registered. Each skipVanillaRender
     * predicate returns true for every block entity, so while a visualizer is active the renderers
     * from base() and driver() are bypassed.
     */
    public static void registerRetained() {
        SourceFloatTintInstance.initTypes();
        SimpleBlockEntityVisualizer.builder(CursedBlockEntities.AMS_BASE.get())
                .factory(AMSBaseVisual::new)
                .skipVanillaRender(base -> true)
                .apply();
        // Emitter and limiter block entities share AMSDriverVisual, matching the single driver()
        // renderer provider.
        SimpleBlockEntityVisualizer.builder(CursedBlockEntities.AMS_EMITTER.get())
                .factory(AMSDriverVisual::new)
                .skipVanillaRender(driver -> true)
                .apply();
        SimpleBlockEntityVisualizer.builder(CursedBlockEntities.AMS_LIMITER.get())
                .factory(AMSDriverVisual::new)
                .skipVanillaRender(driver -> true)
                .apply();
    }

    /**
     * Registers the item model codec under the fixed id cytavo:ams_body, then hands that same id
     * to CursedItemVisuals.include.
     */
    public static void registerItemModel(BiConsumer<Identifier, MapCodec<? extends ItemModel.Unbaked>> registrar) {
        var id = Identifier.parse("cytavo:ams_body");
        registrar.accept(id, AMSItemModel.MAP_CODEC);
        CursedItemVisuals.include(id);
    }

    public static void forEachPipeline(Consumer<RenderPipeline> registrar) {
        AMSRenderTypes.forEach(registrar);
    }
}
