// Stand-in for Minecraft: net.minecraft.world.entity.SpawnPlacementTypes, written from the addon's callers.
package net.minecraft.world.entity;

/**
 * Only ON_GROUND exists here; Minecraft also has in-water and in-lava types.
 */
public interface SpawnPlacementTypes {
    SpawnPlacementType ON_GROUND = new SpawnPlacementType() {
    };
}
