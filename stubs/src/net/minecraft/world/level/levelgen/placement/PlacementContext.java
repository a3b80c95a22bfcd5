// Stand-in for Minecraft: net.minecraft.world.level.levelgen.placement.PlacementContext, written from the addon's callers.
package net.minecraft.world.level.levelgen.placement;

public class PlacementContext {
}
