// Stand-in for Minecraft: net.minecraft.world.level.levelgen.placement.PlacedFeature, written from the addon's callers.
package net.minecraft.world.level.levelgen.placement;

/** A feature with the modifiers that choose where it goes; the addon only names these by key. */
public final class PlacedFeature {
}
