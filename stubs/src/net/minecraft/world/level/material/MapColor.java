// Stand-in for Minecraft: net.minecraft.world.level.material.MapColor, written from the addon's callers.
package net.minecraft.world.level.material;

public class MapColor {
}
