// Stand-in for Minecraft: net.minecraft.world.inventory.ContainerInput, written from the addon's callers.
package net.minecraft.world.inventory;

/** The kind of a click in a menu. */
public enum ContainerInput {
    /**
     * Minecraft has further click kinds, such as swap and throw, that this stub lacks.
     */
    PICKUP,
    QUICK_MOVE
}
