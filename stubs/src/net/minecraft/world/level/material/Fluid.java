// Stand-in for Minecraft: net.minecraft.world.level.material.Fluid, written from the addon's callers.
package net.minecraft.world.level.material;

public class Fluid {
}
