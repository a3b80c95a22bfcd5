// Stand-in for Flywheel: dev.engine_room.flywheel.api.visual.ItemStackVisual, written from the addon's callers.
package dev.engine_room.flywheel.api.visual;

import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4fc;

/** An instanced item drawing (from the Flywheel fork the addon uses). */
public interface ItemStackVisual {
    /** Takes a new stack; false when this visual can't show it. */
    boolean update(ItemStack stack);

    void beginFrame(Matrix4fc pose, int light, int overlay, float partialTick);

    void hide();

    void delete();
}
