// Stand-in for Minecraft: net.minecraft.world.entity.EntityEquipment, written from the addon's callers.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Locale;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** The stacks in an entity's equipment slots; an unset slot holds the empty stack. */
public class EntityEquipment {
    private final EnumMap<EquipmentSlot, ItemStack> items = new EnumMap<>(EquipmentSlot.class);

    public ItemStack get(EquipmentSlot slot) {
        return items.getOrDefault(slot, ItemStack.EMPTY);
    }

    /** Puts the stack in the slot and returns the stack that was there. */
    public ItemStack set(EquipmentSlot slot, ItemStack stack) {
        ItemStack old = items.put(slot, stack);
        return old == null ? ItemStack.EMPTY : old;
    }

    public boolean isEmpty() {
        for (ItemStack stack : items.values())
            if (!stack.isEmpty())
                return false;
        return true;
    }

    public void clear() {
        items.clear();
    }

    void save(ValueOutput output) {
        for (var entry : items.entrySet())
            if (!entry.getValue().isEmpty())
                output.store(entry.getKey().name().toLowerCase(Locale.ROOT), ItemStack.CODEC, entry.getValue());
    }

    void load(ValueInput input) {
        items.clear();
        for (EquipmentSlot slot : EquipmentSlot.values())
            input.read(slot.name().toLowerCase(Locale.ROOT), ItemStack.CODEC).ifPresent(stack -> items.put(slot, stack));
    }
}
