// Stand-in for Minecraft: net.minecraft.world.ContainerHelper, written from the addon's callers.
package net.minecraft.world;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** Saves the non-empty stacks as a list of children, each with its "Slot" and the stack under "item". */
public class ContainerHelper {
    public static ItemStack removeItem(List<ItemStack> stacks, int slot, int amount) {
        return slot >= 0 && slot < stacks.size() && !stacks.get(slot).isEmpty() && amount > 0
                ? stacks.get(slot).split(amount) : ItemStack.EMPTY;
    }

    public static ItemStack takeItem(List<ItemStack> stacks, int slot) {
        return slot >= 0 && slot < stacks.size() ? stacks.set(slot, ItemStack.EMPTY) : ItemStack.EMPTY;
    }

    public static void saveAllItems(ValueOutput output, NonNullList<ItemStack> stacks) {
        ValueOutput.ValueOutputList list = output.childrenList("Items");
        for (int slot = 0; slot < stacks.size(); slot++) {
            ItemStack stack = stacks.get(slot);
            if (stack.isEmpty())
                continue;
            ValueOutput child = list.addChild();
            // "Slot" is an int and the stack sits under "item"; the game writes "Slot" as a byte
            // with the stack's fields beside it, so the saved forms differ.
            child.putInt("Slot", slot);
            child.store("item", ItemStack.CODEC, stack);
        }
    }

    public static void loadAllItems(ValueInput input, NonNullList<ItemStack> stacks) {
        for (ValueInput child : input.childrenListOrEmpty("Items")) {
            int slot = child.getIntOr("Slot", -1);
            if (slot >= 0 && slot < stacks.size())
                stacks.set(slot, child.read("item", ItemStack.CODEC).orElse(ItemStack.EMPTY));
        }
    }
}
