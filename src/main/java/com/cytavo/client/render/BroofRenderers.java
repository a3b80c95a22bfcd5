/*
 * Registers the broof item-model codec under a fixed identifier and adds that identifier to
 * CursedItemVisuals, so both steps share one id.
 */
package com.cytavo.client.render;

import com.cytavo.client.CursedItemVisuals;
import com.mojang.serialization.MapCodec;

import java.util.function.BiConsumer;

import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.resources.Identifier;

/**
 * Broof item-model registration.
 */
public final class BroofRenderers {
	private BroofRenderers() {
	}

	public static void registerItemModel(BiConsumer<Identifier, MapCodec<? extends ItemModel.Unbaked>> registry) {
		Identifier id = Identifier.parse("cytavo:broof");
		registry.accept(id, BroofItemModel.MAP_CODEC);
		// The id is included in CursedItemVisuals only after its codec has been passed to the
		// registry.
		CursedItemVisuals.include(id);
	}
}
