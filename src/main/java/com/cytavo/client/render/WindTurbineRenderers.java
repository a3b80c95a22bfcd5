package com.cytavo.client.render;

import com.cytavo.blockentity.machine.WindTurbineBlockEntity;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.client.render.flywheel.WindTurbineVisual;

import dev.engine_room.flywheel.lib.visualization.SimpleBlockEntityVisualizer;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

/// Registration helpers for the native and retained wind turbine renderers.
public final class WindTurbineRenderers {

    private WindTurbineRenderers() {
    }

    /// Provider for the native block entity renderer.
    public static BlockEntityRendererProvider<WindTurbineBlockEntity, WindTurbineRenderer.State> nativeRenderer() {
        // Creates a fresh renderer per provider call; the context is not used.
        return context -> new WindTurbineRenderer();
    }

    /// Registers the Flywheel visual and skips the vanilla renderer for every wind turbine.
    public static void registerRetained() {
        // Registered only for the medium wind turbine type. The vanilla renderer is skipped
        // unconditionally for it, so the native path runs only where this visual is not applied.
        SimpleBlockEntityVisualizer
                .builder(CursedBlockEntities.WIND_TURBINE_MEDIUM.get())
                .factory(WindTurbineVisual::new)
                .skipVanillaRender(turbine -> true)
                .apply();
    }
}
