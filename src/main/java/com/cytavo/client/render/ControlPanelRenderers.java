/*
 * Holds the Control Panel's client entry points: the vanilla renderer provider, Flywheel
 * visualizer registration, access to the render pipelines, and the resource reload hook. reload()
 * rebuilds the instrument models from the current resource manager and then clears the frames.
 */
package com.cytavo.client.render;

import com.cytavo.blockentity.machine.ControlPanelBlockEntity;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.client.render.flywheel.ControlPanelVisual;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import dev.engine_room.flywheel.lib.visualization.SimpleBlockEntityVisualizer;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

/**
 * Registration entrypoint for the Control Panel: vanilla renderer, Flywheel
 * visualizer, render pipelines and resource reload.
 */
public final class ControlPanelRenderers {
	private ControlPanelRenderers() {
	}

	public static BlockEntityRendererProvider<ControlPanelBlockEntity, ControlPanelRenderer.State> nativeRenderer() {
		return ControlPanelRenderer::new;
	}

	public static void registerRetained() {
		// The instrument triangle instance types are set up before the visualizer that uses them
		// is registered.
		InstrumentTriangleInstance.initTypes();
		SimpleBlockEntityVisualizer.builder(CursedBlockEntities.CONTROL_PANEL.get())
				.factory(ControlPanelVisual::new).apply();
	}

	/** Passes every instrument render pipeline to the given consumer. */
	public static void forEachPipeline(Consumer<RenderPipeline> consumer) {
		// The pipelines are listed by InstrumentRenderTypes, so this passes on exactly the set
		// that it knows.
		InstrumentRenderTypes.forEach(consumer);
	}

	public static void reload() {
		InstrumentCanvas.clearModels();
		// The models are cleared first and then preloaded from the client's current resource
		// manager.
		InstrumentCanvas.preloadModels(Minecraft.getInstance().getResourceManager());
		// The frames are cleared last, after the models have been reloaded.
		InstrumentFrames.clear();
	}
}
