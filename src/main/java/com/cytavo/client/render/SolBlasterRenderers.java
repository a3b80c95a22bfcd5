/*
 * Client-side hooks for the Sol Blaster and the shield items: item-model codecs, tint-instance
 * type setup, the block-entity renderer factory, and a Flywheel visualizer for the same block
 * entity.
 */
package com.cytavo.client.render;

import com.cytavo.blockentity.machine.SolBlasterBlockEntity;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.client.CursedItemVisuals;
import com.cytavo.client.render.flywheel.SolBlasterVisual;
import com.mojang.serialization.MapCodec;

import dev.engine_room.flywheel.lib.visualization.SimpleBlockEntityVisualizer;

import java.util.function.BiConsumer;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.resources.Identifier;

/// Client renderer and item-model registration for the Sol Blaster.
public final class SolBlasterRenderers {
	private SolBlasterRenderers() {}

	public static void registerItemModels(
			BiConsumer<Identifier, MapCodec<? extends ItemModel.Unbaked>> registrar
	) {
		// Binds each id to its unbaked item-model codec. CursedItemVisuals.include receives all
		// seven ids, including the two shields registered after it.
		registrar.accept(Identifier.parse("cytavo:sol_blaster"), SolBlasterItemModel.MAP_CODEC);
		registrar.accept(Identifier.parse("cytavo:steel_shield"), CursedShieldModel.STEEL);
		registrar.accept(Identifier.parse("cytavo:titanium_shield"), CursedShieldModel.TITANIUM);
		registrar.accept(Identifier.parse("cytavo:elec_shield"), CursedShieldModel.ELEC);
		registrar.accept(Identifier.parse("cytavo:pu238_shield"), CursedShieldModel.PU238);
		CursedItemVisuals.include(
				Identifier.parse("cytavo:sol_blaster"), Identifier.parse("cytavo:fissite_shield"),
				Identifier.parse("cytavo:mysticite_shield"), Identifier.parse("cytavo:steel_shield"),
				Identifier.parse("cytavo:titanium_shield"), Identifier.parse("cytavo:elec_shield"),
				Identifier.parse("cytavo:pu238_shield")
		);
		registrar.accept(Identifier.parse("cytavo:fissite_shield"), CursedShieldModel.FISSITE);
		registrar.accept(Identifier.parse("cytavo:mysticite_shield"), CursedShieldModel.MYSTICITE);
	}

	public static void initializeClient() {
		// Sets up the instance types through SourceFloatTintInstance.initTypes.
		SourceFloatTintInstance.initTypes();
	}

	public static BlockEntityRendererProvider<SolBlasterBlockEntity, SolBlasterRenderer.State> nativeRenderer() {
		// The constructor ignores its context, so a constructor reference works as the provider.
		return SolBlasterRenderer::new;
	}

	public static void registerRetained() {
		SimpleBlockEntityVisualizer
				.builder(CursedBlockEntities.SOL_BLASTER.get())
				.factory(SolBlasterVisual::new)
				.skipVanillaRender(entity -> true)
				.apply();
	}
}
