package com.cytavo.client.render;

import com.cytavo.client.CursedItemVisuals;
import com.mojang.serialization.MapCodec;

import java.util.function.BiConsumer;

import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.resources.Identifier;

/** Registers the reactor fragment item model and its item visual. */
public final class PWRFragmentRenderers {
	private PWRFragmentRenderers() {
	}

	/**
	 * Registers the model codec and the item visual under the same id, cytavo:pwr_fragment. Both
	 * must use one id.
	 */
	public static void registerItemModel(BiConsumer<Identifier, MapCodec<? extends ItemModel.Unbaked>> register) {
		Identifier id = Identifier.parse("cytavo:pwr_fragment");
		register.accept(id, PWRFragmentItemModel.MAP_CODEC);
		CursedItemVisuals.include(id);
	}
}
