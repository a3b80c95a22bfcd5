// Stand-in for Minecraft: net.minecraft.world.entity.SpawnPlacementType, written from the addon's callers.
package net.minecraft.world.entity;

/** Where a mob type may spawn. */
public interface SpawnPlacementType {
}
