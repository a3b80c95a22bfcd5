// Stand-in for Minecraft: net.minecraft.world.entity.MoverType, written from the addon's callers.
package net.minecraft.world.entity;

/**
 * Only two of Minecraft's mover types exist here.
 */
public enum MoverType {
    SELF,
    SHULKER
}
