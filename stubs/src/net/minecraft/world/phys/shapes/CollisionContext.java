// Stand-in for Minecraft: net.minecraft.world.phys.shapes.CollisionContext, written from the addon's callers.
package net.minecraft.world.phys.shapes;

public class CollisionContext {
}
