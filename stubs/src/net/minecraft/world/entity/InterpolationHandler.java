// Stand-in for Minecraft: net.minecraft.world.entity.InterpolationHandler, written from the addon's callers.
package net.minecraft.world.entity;

/** Smooths an entity's position between updates on a client; holds its entity here. */
public class InterpolationHandler {
    /**
     * This is stored but never read; this stub never moves the entity, unlike Minecraft's handler.
     */
    private final Entity entity;

    public InterpolationHandler(Entity entity) {
        this.entity = entity;
    }
}
