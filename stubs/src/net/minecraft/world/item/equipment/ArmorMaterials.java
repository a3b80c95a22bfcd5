// Stand-in for Minecraft: net.minecraft.world.item.equipment.ArmorMaterials, written from the addon's callers.
package net.minecraft.world.item.equipment;

import net.minecraft.sounds.SoundEvents;

public interface ArmorMaterials {
    ArmorMaterial IRON = new ArmorMaterial(15, SoundEvents.ARMOR_EQUIP_IRON);
}
