// Stand-in for Minecraft: net.minecraft.world.phys.shapes.VoxelShape, written from the addon's callers.
package net.minecraft.world.phys.shapes;

public class VoxelShape {
}
