/*
 * Client registration hooks: the item model codecs under their type ids, and the tint sources of
 * the duct block.
 */
package com.cytavo.client.render;

import com.hbm.client.ClientRegistry;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.client.CursedItemVisuals;
import com.cytavo.client.FFBlockTintSource;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.client.color.block.BlockTintSources;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public final class FFRenderers {
	private FFRenderers() {}

	// Registers the item model types and marks them for item visuals.
	public static void registerItemModels(BiConsumer<Identifier,MapCodec<? extends ItemModel.Unbaked>> registrar) {
		registrar.accept(FFPipeItemModel.TYPE,FFPipeItemModel.MAP_CODEC);
		registrar.accept(FFUtilityItemModel.TYPE,FFUtilityItemModel.MAP_CODEC);
		registrar.accept(FuzzyItemModel.TYPE,FuzzyItemModel.MAP_CODEC);
		CursedItemVisuals.include(FFPipeItemModel.TYPE,FFUtilityItemModel.TYPE,FuzzyItemModel.TYPE);
	}

	public static void registerBlockTints(ClientRegistry.BlockTintRegistrar registrar) {
		// The duct block gets two tint sources, the constant -1 first and FFBlockTintSource
		// second; the cast turns the registry entry's value into a Block for the array.
		registrar.accept(
			List.of(BlockTintSources.constant(-1),FFBlockTintSource.INSTANCE),
			new Block[] { (Block)CursedBlocks.FF_DUCT.get() }
		);
	}
}
