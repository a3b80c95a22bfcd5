// Stand-in for the host mod (com.hbm): com.hbm.client.render.flywheel.ItemVisuals, written from the addon's callers.
package com.hbm.client.render.flywheel;

import dev.engine_room.flywheel.api.visual.ItemStackVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;

import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/** Instanced item drawing for special item renderers. */
public final class ItemVisuals {
    private ItemVisuals() {
    }

    /** A special renderer that can also draw its item as a Flywheel visual. */
    public interface Factory<T> {
        ItemStackVisual createVisual(VisualizationContext context, @Nullable T argument, ItemStack stack,
                ItemDisplayContext display, @Nullable ItemOwner owner);
    }
}
