/*
 * Static registration hooks for the APR core: a provider for the native renderer, a Flywheel
 * visualizer, the item-model codec, and a walk over the render pipelines APRRenderTypes defines.
 */
package com.cytavo.client.render;

import com.cytavo.blockentity.machine.apr.APRCoreBlockEntity;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.client.CursedItemVisuals;
import com.cytavo.client.render.flywheel.APRVisual;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.serialization.MapCodec;

import dev.engine_room.flywheel.lib.visualization.SimpleBlockEntityVisualizer;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.resources.Identifier;

public final class APRRenderers {
	private APRRenderers() {}

	public static BlockEntityRendererProvider<APRCoreBlockEntity, APRRenderer.State> nativeRenderer() {
		// Every call of the provider builds a fresh renderer; the context is not used.
		return context -> new APRRenderer();
	}

	public static void registerRetained() {
		// Tint instance types are initialized before the visualizer that uses them is built.
		SourceFloatTintInstance.initTypes();
		// skipVanillaRender answers true for every core, so wherever this visualizer applies, the
		// vanilla renderer is skipped for all APR cores.
		SimpleBlockEntityVisualizer.builder(CursedBlockEntities.APR_CORE.get())
				.factory(APRVisual::new).skipVanillaRender(core -> true).apply();
	}

	public static void registerItemModel(BiConsumer<Identifier, MapCodec<? extends ItemModel.Unbaked>> register) {
		Identifier id = Identifier.parse("cytavo:apr_core");
		// The codec is registered under cytavo:apr_core, and the same id is listed with
		// CursedItemVisuals.
		register.accept(id, APRItemModel.MAP_CODEC);
		CursedItemVisuals.include(id);
	}

	public static void forEachPipeline(Consumer<RenderPipeline> visitor) {
		// Each pipeline APRRenderTypes defines reaches the visitor.
		APRRenderTypes.forEach(visitor);
	}
}
