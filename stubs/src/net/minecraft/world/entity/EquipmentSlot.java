// Stand-in for Minecraft: net.minecraft.world.entity.EquipmentSlot, written from the addon's callers.
package net.minecraft.world.entity;

/** The equipment slots in their ordinal order; callers send the ordinal. */
public enum EquipmentSlot {
    MAINHAND,
    OFFHAND,
    FEET,
    LEGS,
    CHEST,
    HEAD,
    BODY,
    SADDLE
}
