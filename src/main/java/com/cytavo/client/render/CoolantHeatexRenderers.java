/*
 * Client setup hooks for the coolant heat exchanger. They supply the native renderer's constructor
 * as a provider and register a Flywheel visualizer that builds a CoolantHeatexVisual for the
 * COOLANT_HEATEX type. reload drops the cached meshes so the next use reloads the OBJ.
 */
package com.cytavo.client.render;

import com.cytavo.blockentity.machine.CoolantHeatexBlockEntity;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.client.render.flywheel.CoolantHeatexVisual;

import dev.engine_room.flywheel.lib.visualization.SimpleBlockEntityVisualizer;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

/** Registers the native renderer and the Flywheel visual for the coolant heat exchanger. */
public final class CoolantHeatexRenderers {
	private CoolantHeatexRenderers() { }

	public static BlockEntityRendererProvider<CoolantHeatexBlockEntity,CoolantHeatexRenderer.State> nativeRenderer() {
		return CoolantHeatexRenderer::new;
	}

	public static void registerRetained() {
		SimpleBlockEntityVisualizer.<CoolantHeatexBlockEntity>builder(CursedBlockEntities.COOLANT_HEATEX.get())
			.factory(CoolantHeatexVisual::new)
			.apply();
	}

	public static void reload() { CoolantHeatexMeshes.reload(); }
}
