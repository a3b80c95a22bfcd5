// Stand-in for the host mod (com.hbm): com.hbm.handler.ArmorModHandler, written from the addon's callers.
package com.hbm.handler;

import com.hbm.items.ModDataComponents;
import com.hbm.items.armor.ArmorMods;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

/** Armour mods, kept on the armour stack (ModDataComponents.ARMOR_MODS). */
public final class ArmorModHandler {
    private ArmorModHandler() {
    }

    public static boolean hasMods(ItemStack armor) {
        return armor.has(ModDataComponents.ARMOR_MODS.get());
    }

    public static ArmorMods mods(ItemStack armor) {
        List<ItemStack> slots = new ArrayList<>();
        armor.getOrDefault(ModDataComponents.ARMOR_MODS.get(), ItemContainerContents.EMPTY).stream().forEach(slots::add);
        return new ArmorMods(slots);
    }
}
