/*
 * Registration entry points for the spinning light's client rendering: the context mesh item model
 * codec, the native block entity renderer, a Flywheel visualizer, the custom pipeline, and a
 * reload hook that clears the cached mesh.
 */
package com.cytavo.client.render;

import com.cytavo.blockentity.machine.SpinnyLightBlockEntity;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.blocks.machine.SpinnyLightBlock;
import com.cytavo.client.CursedItemVisuals;
import com.cytavo.client.render.flywheel.SpinnyLightVisual;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.serialization.MapCodec;

import dev.engine_room.flywheel.lib.visualization.SimpleBlockEntityVisualizer;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.item.ItemModels;
import net.minecraft.resources.Identifier;

public final class SpinnyLightRenderers {
	private SpinnyLightRenderers() {}

	public static void registerItemModel(BiConsumer<Identifier, MapCodec<? extends ItemModel.Unbaked>> registrar) {
		Identifier type = Identifier.parse("cytavo:context_mesh");
		registrar.accept(type, ContextMeshItemModel.MAP_CODEC);
		CursedItemVisuals.include(type);
	}

	public static void registerItemModel() {
		// Uses the vanilla item model id mapper as the registrar.
		registerItemModel(ItemModels.ID_MAPPER::put);
	}

	public static BlockEntityRendererProvider<SpinnyLightBlockEntity, SpinnyLightRenderer.State> nativeRenderer() {
		// Each provider call creates a fresh renderer, and the context goes unused.
		return context -> new SpinnyLightRenderer();
	}

	/**
	 * Flywheel skips the vanilla renderer only for powered lights, so unpowered ones still pass
	 * through SpinnyLightRenderer, which draws their dome.
	 */
	public static void registerRetained() {
		SimpleBlockEntityVisualizer.builder(CursedBlockEntities.SPINNY_LIGHT.get())
				.factory(SpinnyLightVisual::new)
				.skipVanillaRender(blockEntity ->
						blockEntity.getBlockState().getValue(SpinnyLightBlock.POWERED))
				.apply();
	}

	public static void forEachPipeline(Consumer<RenderPipeline> registrar) {
		SpinnyLightRenderTypes.forEach(registrar);
	}

	public static void reload() {
		SpinnyLightMeshes.reload();
	}
}
