// Stand-in for Minecraft: net.minecraft.world.level.pathfinder.PathComputationType, written from the addon's callers.
package net.minecraft.world.level.pathfinder;

/** Which way a mob means to pass a block; only walking is asked about. */
public enum PathComputationType {
    LAND
}
