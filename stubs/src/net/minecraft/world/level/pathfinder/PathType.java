// Stand-in for Minecraft: net.minecraft.world.level.pathfinder.PathType, written from the addon's callers.
package net.minecraft.world.level.pathfinder;

/** What a mob's path finder makes of a node; only lava is named. */
public enum PathType {
    LAVA
}
