// Stand-in for Minecraft: net.minecraft.world.level.pathfinder.PathComputationType, written from the addon's callers.
package net.minecraft.world.level.pathfinder;

public class PathComputationType {
}
