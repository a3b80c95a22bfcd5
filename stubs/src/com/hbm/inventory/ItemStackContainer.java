// Stand-in for the host mod (com.hbm): com.hbm.inventory.ItemStackContainer, written from the addon's callers.
package com.hbm.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

import org.jspecify.annotations.Nullable;

/**
 * A container whose items live in an item stack (a carried crate): they are read from the stack
 * through the {@link Store} and written back on every change.
 */
public class ItemStackContainer implements Container {
    /** Reads and writes the contents kept in a stack. */
    public interface Store {
        ItemContainerContents read(ItemStack stack);

        void write(ItemStack stack, ItemContainerContents contents);
    }

    private final @Nullable Player holder;
    private final ItemStack target;
    private final Store store;
    private final NonNullList<ItemStack> items;

    public ItemStackContainer(@Nullable Player holder, ItemStack target, int size, Store store) {
        this.holder = holder;
        this.target = target;
        this.store = store;
        this.items = NonNullList.withSize(size, ItemStack.EMPTY);
        store.read(target).copyInto(items);
    }

    /** Reads the contents again if the stack is this container's. */
    public void refresh(ItemStack stack) {
        if (stack != target) return;
        for (int slot = 0; slot < items.size(); slot++) items.set(slot, ItemStack.EMPTY);
        store.read(target).copyInto(items);
    }

    public int getContainerSize() {
        return items.size();
    }

    public boolean isEmpty() {
        for (ItemStack stack : items) if (!stack.isEmpty()) return false;
        return true;
    }

    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    public ItemStack removeItem(int slot, int amount) {
        ItemStack taken = items.get(slot).split(amount);
        if (!taken.isEmpty()) setChanged();
        return taken;
    }

    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack taken = items.get(slot);
        items.set(slot, ItemStack.EMPTY);
        return taken;
    }

    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        setChanged();
    }

    public void setChanged() {
        store.write(target, ItemContainerContents.fromItems(items));
    }

    /** Usable while the holder (if any) still carries the stack. */
    public boolean stillValid(Player player) {
        return !target.isEmpty() && (holder == null || holder == player);
    }

    public void clearContent() {
        for (int slot = 0; slot < items.size(); slot++) items.set(slot, ItemStack.EMPTY);
        setChanged();
    }
}
