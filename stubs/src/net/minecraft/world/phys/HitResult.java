// Stand-in for Minecraft: net.minecraft.world.phys.HitResult, written from the addon's callers.
package net.minecraft.world.phys;

/** Where a ray ended and what it hit. */
public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    public Vec3 getLocation() {
        return location;
    }

    public abstract Type getType();

    public enum Type {
        MISS,
        BLOCK,
        ENTITY
    }
}
