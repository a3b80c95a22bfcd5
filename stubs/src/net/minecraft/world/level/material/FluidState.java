// Stand-in for Minecraft: net.minecraft.world.level.material.FluidState, written from the addon's callers.
package net.minecraft.world.level.material;

public class FluidState {
}
