package com.cytavo.client.render;

import com.cytavo.blockentity.machine.lftr.MixingVatBlockEntity;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.client.CursedItemVisuals;
import com.cytavo.client.render.flywheel.MixingVatVisual;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.serialization.MapCodec;

import dev.engine_room.flywheel.lib.visualization.SimpleBlockEntityVisualizer;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.resources.Identifier;

/// Render registrations for the mixing vat: the native renderer, the Flywheel
/// visual, the item model, its pipelines and its mesh reload.
public final class MixingVatRenderers {
	private MixingVatRenderers() {
	}

	/// Returns the native block-entity renderer.
	public static BlockEntityRendererProvider<MixingVatBlockEntity, MixingVatRenderer.State> nativeRenderer() {
		return MixingVatRenderer::new;
	}

	/// Registers the retained visual against the shared type.
	public static void registerRetained() {
		// Only the factory is set, so every mixing vat block entity gets a MixingVatVisual.
		SimpleBlockEntityVisualizer.builder(CursedBlockEntities.MIXINGVAT.get())
				.factory(MixingVatVisual::new)
				.apply();
	}

	/// Registers the item model codec and includes its id in the cursed item visuals.
	public static void registerItemModel(BiConsumer<Identifier, MapCodec<? extends ItemModel.Unbaked>> registrar) {
		// The same id is the codec key and the cursed item visuals entry, so both change together
		// or the model and its visual lose track of each other.
		Identifier id = Identifier.parse("cytavo:mixing_vat");
		registrar.accept(id, MixingVatItemModel.MAP_CODEC);
		CursedItemVisuals.include(id);
	}

	/**
	 * Hands every pipeline used by the vat render types to the consumer.
	 */
	public static void forEachPipeline(Consumer<RenderPipeline> consumer) {
		MixingVatRenderTypes.forEach(consumer);
	}

	/// Reloads the vat meshes.
	public static void reload() {
		MixingVatMeshes.reload();
	}
}
