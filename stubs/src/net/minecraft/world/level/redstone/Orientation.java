// Stand-in for Minecraft: net.minecraft.world.level.redstone.Orientation, written from the addon's callers.
package net.minecraft.world.level.redstone;

public class Orientation {
}
