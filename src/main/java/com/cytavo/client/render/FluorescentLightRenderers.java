/*
 * Supplies the client registration hooks for the fluorescent light: its item model codec, a native
 * block-entity renderer provider and a Flywheel visualizer.
 */
package com.cytavo.client.render;

import com.cytavo.blockentity.FluorescentLightBlockEntity;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.client.CursedItemVisuals;
import com.cytavo.client.render.flywheel.FluorescentLightVisual;
import com.mojang.serialization.MapCodec;

import dev.engine_room.flywheel.lib.visualization.SimpleBlockEntityVisualizer;

import java.util.function.BiConsumer;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.resources.Identifier;

public final class FluorescentLightRenderers {
    private FluorescentLightRenderers() {
    }

    public static void registerItemModel(BiConsumer<Identifier, MapCodec<? extends ItemModel.Unbaked>> registry) {
        Identifier id = Identifier.parse("cytavo:fluorescent_light");
        registry.accept(id, FluorescentLightItemModel.MAP_CODEC);
        CursedItemVisuals.include(id);
        SourceFloatTintInstance.initTypes();
    }

    public static BlockEntityRendererProvider<FluorescentLightBlockEntity, FluorescentLightRenderer.State> nativeRenderer() {
        // The provider ignores the context and builds a new renderer each time it is called; the
        // renderer keeps no fields of its own.
        return context -> new FluorescentLightRenderer();
    }

    public static void registerRetained() {
        // Visuals are built by FluorescentLightVisual for the LIGHT_UNLIT type, and
        // skipVanillaRender returns true for every entity, so an entity that has a visual is not
        // also drawn by the native renderer.
        SimpleBlockEntityVisualizer.builder(CursedBlockEntities.LIGHT_UNLIT.get())
            .factory(FluorescentLightVisual::new)
            .skipVanillaRender(entity -> true)
            .apply();
    }
}
