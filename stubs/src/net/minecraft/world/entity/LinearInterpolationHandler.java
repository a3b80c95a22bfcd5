// Stand-in for Minecraft: net.minecraft.world.entity.LinearInterpolationHandler, written from the addon's callers.
package net.minecraft.world.entity;

public class LinearInterpolationHandler extends InterpolationHandler {
    private LinearInterpolationHandler(Entity entity) {
        super(entity);
    }

    public static LinearInterpolationHandler create(Entity entity) {
        return new LinearInterpolationHandler(entity);
    }
}
