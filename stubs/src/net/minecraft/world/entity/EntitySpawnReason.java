// Stand-in for Minecraft: net.minecraft.world.entity.EntitySpawnReason, written from the addon's callers.
package net.minecraft.world.entity;

/**
 * Only two of Minecraft's spawn reasons exist here.
 */
public enum EntitySpawnReason {
    TRIGGERED,
    EVENT
}
