// Stand-in for the host mod (com.hbm): com.hbm.items.armor.ArmorMods, written from the addon's callers.
package com.hbm.items.armor;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** The mods installed in a piece of armour, by mod slot. */
public final class ArmorMods {
    private final List<ItemStack> slots;

    public ArmorMods(List<ItemStack> slots) {
        this.slots = slots;
    }

    /** The mod item in the slot (air when empty). */
    public Item item(int slot) {
        return slot < slots.size() ? slots.get(slot).getItem() : Items.AIR;
    }

    /** A copy of the mod stack in the slot. */
    public ItemStack copy(int slot) {
        return slot < slots.size() ? slots.get(slot).copy() : ItemStack.EMPTY;
    }
}
