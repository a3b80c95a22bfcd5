// Stand-in for Minecraft: net.minecraft.world.phys.shapes.Shapes, written from the addon's callers.
package net.minecraft.world.phys.shapes;

public class Shapes {
}
