// Stand-in for the host mod (com.hbm): com.hbm.client.render.flywheel.MeshItemVisual, written from the addon's callers.
package com.hbm.client.render.flywheel;

import com.hbm.client.render.MeshItemRenderer;

import dev.engine_room.flywheel.api.visual.ItemStackVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;

import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4fc;

/** The Flywheel visual of a MeshItemRenderer, drawing one of its draw lists. */
public final class MeshItemVisual implements ItemStackVisual {
    /**
     * This stub ignores its arguments, and every method below is empty, so it draws nothing.
     */
    public MeshItemVisual(VisualizationContext context, MeshItemRenderer renderer, int draws) {
    }

    @Override
    public boolean update(ItemStack stack) {
        return true;
    }

    @Override
    public void beginFrame(Matrix4fc pose, int light, int overlay, float partialTick) {
    }

    @Override
    public void hide() {
    }

    @Override
    public void delete() {
    }
}
