// Stand-in for Minecraft: net.minecraft.world.level.pathfinder.PathType, written from the addon's callers.
package net.minecraft.world.level.pathfinder;

public class PathType {
}
