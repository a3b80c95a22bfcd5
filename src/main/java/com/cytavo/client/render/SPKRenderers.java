/*
 * Registration hooks for SPK cable rendering. They cover a native block entity renderer provider,
 * a Flywheel visualizer that builds an SPKCableVisual for each cable block entity, and the item
 * model codec under the id cytavo:spk_cable.
 */
package com.cytavo.client.render;

import com.cytavo.blockentity.network.SPKCableBlockEntity;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.client.CursedItemVisuals;
import com.cytavo.client.render.flywheel.SPKCableVisual;
import com.mojang.serialization.MapCodec;

import dev.engine_room.flywheel.lib.visualization.SimpleBlockEntityVisualizer;

import java.util.function.BiConsumer;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.resources.Identifier;

public final class SPKRenderers {
	private SPKRenderers(){}

	/**
	 * Constructor reference; SPKCableRenderer ignores the provider context it receives.
	 */
	public static BlockEntityRendererProvider<SPKCableBlockEntity, SPKCableRenderer.State> nativeRenderer() { return SPKCableRenderer::new; }

	public static void registerRetained() {
		// The builder does not take effect until apply() is called.
		SimpleBlockEntityVisualizer.builder(CursedBlockEntities.SPK_CABLE.get()).factory(SPKCableVisual::new).apply();
	}

	public static void registerItemModel(BiConsumer<Identifier,MapCodec<? extends ItemModel.Unbaked>> registrar) {
		Identifier type = Identifier.parse("cytavo:spk_cable");
		registrar.accept(type, SPKItemModel.MAP_CODEC);
		// The id registered with the codec is the same one handed to CursedItemVisuals.include.
		CursedItemVisuals.include(type);
	}
}
