// Stand-in for Minecraft: net.minecraft.world.item.equipment.ArmorType, written from the addon's callers.
package net.minecraft.world.item.equipment;

import net.minecraft.world.entity.EquipmentSlot;

/** A piece of armor: its slot and its durability per point of the material's multiplier. */
public enum ArmorType {
    /**
     * Only the helmet here; Minecraft has the other armor pieces too.
     */
    HELMET(EquipmentSlot.HEAD, 11);

    private final EquipmentSlot slot;
    private final int unitDurability;

    ArmorType(EquipmentSlot slot, int unitDurability) {
        this.slot = slot;
        this.unitDurability = unitDurability;
    }

    public EquipmentSlot getSlot() {
        return slot;
    }

    public int getDurability(int multiplier) {
        return unitDurability * multiplier;
    }
}
