/*
 * Collects the letter sign's client registration hooks: a provider for the native block-entity
 * renderer, a Flywheel visualizer that builds a LetterSignVisual for each block entity, and the
 * item-model codec registration. When each hook is called is up to its callers.
 */
package com.cytavo.client.render;

import com.cytavo.blockentity.LetterSignBlockEntity;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.client.CursedItemVisuals;
import com.cytavo.client.render.flywheel.LetterSignVisual;
import com.mojang.serialization.MapCodec;

import dev.engine_room.flywheel.lib.visualization.SimpleBlockEntityVisualizer;

import java.util.function.BiConsumer;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.resources.Identifier;

public final class LetterSignRenderers {
	private LetterSignRenderers() {}

	public static BlockEntityRendererProvider<LetterSignBlockEntity, LetterSignRenderer.State> nativeRenderer() {
		return LetterSignRenderer::new;
	}

	public static void registerRetained() {
		SimpleBlockEntityVisualizer.builder(CursedBlockEntities.LETTER_SIGN.get())
				.factory(LetterSignVisual::new)
				.apply();
	}

	public static void registerItemModel(BiConsumer<Identifier,MapCodec<? extends ItemModel.Unbaked>> register) {
		final var id = Identifier.parse("cytavo:letter_sign");
		// Item models whose type is cytavo:letter_sign decode through this codec.
		register.accept(id,LetterSignItemModel.MAP_CODEC);
		// The same id is also given to CursedItemVisuals.include, which links this item model type
		// to the item visual system.
		CursedItemVisuals.include(id);
	}
}
