// Stand-in for Minecraft: net.minecraft.world.entity.MobCategory, written from the addon's callers.
package net.minecraft.world.entity;

/**
 * Only two of Minecraft's mob categories exist here.
 */
public enum MobCategory {
    MONSTER,
    MISC
}
