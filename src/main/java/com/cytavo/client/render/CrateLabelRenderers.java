/*
 * Client setup hooks for crate labels. They supply the native renderer's constructor as a provider
 * and register a Flywheel visualizer that builds a CrateLabelVisual for each of the iron, steel,
 * desh and hot crate types.
 */
package com.cytavo.client.render;

import com.hbm.blockentity.machine.storage.CrateBlockEntity;
import com.hbm.blocks.ModBlockEntities;
import com.hbm.client.render.flywheel.WorldItem;
import com.cytavo.client.render.flywheel.CrateLabelVisual;

import dev.engine_room.flywheel.lib.visualization.SimpleBlockEntityVisualizer;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** Registers the native renderer and the Flywheel visuals for crate labels. */
public final class CrateLabelRenderers {
	private CrateLabelRenderers() { }

	public static BlockEntityRendererProvider<CrateBlockEntity,CrateLabelRenderer.State> nativeRenderer() {
		return CrateLabelRenderer::new;
	}

	public static void registerRetained() {
		register(ModBlockEntities.CRATE_IRON.get());
		register(ModBlockEntities.CRATE_STEEL.get());
		register(ModBlockEntities.CRATE_DESH.get());
		register(ModBlockEntities.CRATE_HOT.get());
	}

	private static <T extends CrateBlockEntity> void register(BlockEntityType<T> type) {
		SimpleBlockEntityVisualizer.<T>builder(type)
			.factory(CrateLabelVisual::new)
			.skipVanillaRender(crate -> WorldItem.draws(crate.labelIcon(),ItemDisplayContext.FIXED))
			.apply();
	}
}
