// Stand-in for the host mod (com.hbm): com.hbm.client.render.flywheel.WorldItem, written from the addon's callers.
package com.hbm.client.render.flywheel;

import dev.engine_room.flywheel.api.visualization.VisualizationContext;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.joml.Matrix4fc;

/** An item stack drawn with its item visual in the world. */
public final class WorldItem {
    public WorldItem(VisualizationContext context, Level level, BlockPos pos, boolean lit) {
    }

    /** Whether the stack has an instanced item visual in the display context. */
    public static boolean draws(ItemStack stack, ItemDisplayContext display) {
        // This stub always answers false, so no stack counts as instanced.
        return false;
    }

    public void set(ItemStack stack, ItemDisplayContext display) {
    }

    public void write(Matrix4fc pose, float partialTick) {
    }

    public void delete() {
    }
}
