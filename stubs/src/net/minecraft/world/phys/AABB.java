// Stand-in for Minecraft: net.minecraft.world.phys.AABB, written from the addon's callers.
package net.minecraft.world.phys;

public class AABB {
    public static class Builder {
    }
}
