// Stand-in for Minecraft: net.minecraft.world.level.levelgen.placement.PlacementModifier, written from the addon's callers.
package net.minecraft.world.level.levelgen.placement;

public interface PlacementModifier {
}
