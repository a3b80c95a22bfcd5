// Stand-in for Minecraft: net.minecraft.world.phys.EntityHitResult, written from the addon's callers.
package net.minecraft.world.phys;

public class EntityHitResult {
}
