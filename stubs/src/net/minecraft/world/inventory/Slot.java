// Stand-in for Minecraft: net.minecraft.world.inventory.Slot, written from the addon's callers.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * One slot of a menu, over one slot of a container. {@link #index} is its number in the menu,
 * {@link #getContainerSlot()} its number in the container; x and y place it on screen.
 */
public class Slot {
    private final int slot;
    public final Container container;
    public int index;
    public final int x;
    public final int y;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public int getContainerSlot() {
        return slot;
    }

    public ItemStack getItem() {
        return container.getItem(slot);
    }

    public boolean hasItem() {
        return !getItem().isEmpty();
    }

    public void setByPlayer(ItemStack stack) {
        set(stack);
    }

    public void set(ItemStack stack) {
        container.setItem(slot, stack);
        setChanged();
    }

    public void setChanged() {
        container.setChanged();
    }

    public boolean mayPlace(ItemStack stack) {
        return true;
    }

    public boolean mayPickup(Player player) {
        return true;
    }

    public boolean isActive() {
        return true;
    }

    public boolean isHighlightable() {
        return true;
    }

    public int getMaxStackSize() {
        return container.getMaxStackSize();
    }

    public int getMaxStackSize(ItemStack stack) {
        return Math.min(getMaxStackSize(), stack.getMaxStackSize());
    }

    /** Takes up to the amount out of the container slot. */
    public ItemStack remove(int amount) {
        return container.removeItem(slot, amount);
    }

    public void onTake(Player player, ItemStack stack) {
        setChanged();
    }

    /** Puts as much of the stack as fits (up to the amount) into this slot; returns the rest of it. */
    public ItemStack safeInsert(ItemStack stack, int amount) {
        if (stack.isEmpty() || !mayPlace(stack))
            return stack;
        ItemStack present = getItem();
        int moved = Math.min(Math.min(amount, stack.getCount()), getMaxStackSize(stack) - present.getCount());
        if (moved <= 0)
            return stack;
        if (present.isEmpty())
            setByPlayer(stack.split(moved));
        else if (ItemStack.isSameItemSameComponents(present, stack)) {
            stack.shrink(moved);
            present.grow(moved);
            setByPlayer(present);
        }
        return stack;
    }

    /** Takes up to the amount out when the player may pick it up; the player is told what was taken. */
    public ItemStack safeTake(int amount, Player player) {
        if (!mayPickup(player))
            return ItemStack.EMPTY;
        ItemStack taken = remove(Math.min(amount, getItem().getCount()));
        if (!taken.isEmpty())
            onTake(player, taken);
        return taken;
    }
}
