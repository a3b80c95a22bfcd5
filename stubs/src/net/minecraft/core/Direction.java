// Stand-in for Minecraft: net.minecraft.core.Direction, written from the addon's callers.
package net.minecraft.core;

public class Direction {
    public static class Axis {
    }
    public static class Plane {
    }
}
