// Stand-in for Minecraft: net.minecraft.world.level.redstone.Orientation, written from the addon's callers.
package net.minecraft.world.level.redstone;

/** Where a neighbour update came from (experimental redstone); always null here. */
public class Orientation {
}
