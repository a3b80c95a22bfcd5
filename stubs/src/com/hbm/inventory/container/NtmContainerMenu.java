// Stand-in for the host mod (com.hbm): com.hbm.inventory.container.NtmContainerMenu, written from the addon's callers.
package com.hbm.inventory.container;

import java.util.function.Predicate;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * The host's menu base: a machine container's slots first, the player inventory after, and the
 * shift-click moves between them.
 */
public abstract class NtmContainerMenu extends AbstractContainerMenu {
    protected final @Nullable Container store;

    protected NtmContainerMenu(@Nullable MenuType<?> type, int id, @Nullable Container store) {
        super(type, id);
        this.store = store;
    }

    /** Whether the player may keep using the menu. */
    protected boolean usableBy(Player player) {
        return store == null || store.stillValid(player);
    }

    public boolean stillValid(Player player) {
        return usableBy(player);
    }

    /**
     * Shift-click of the slot's stack through {@code route} (which moves it and says whether
     * anything moved). With {@code exact}, only a move of the whole stack counts.
     */
    protected ItemStack quickMove(Player player, int index, boolean exact, Predicate<ItemStack> route) {
        if (index < 0 || index >= slots.size()) return ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        if (!route.test(stack)) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        if (stack.getCount() == original.getCount() || exact && !stack.isEmpty()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        return original;
    }

    /** Machine slots (the first {@code machineSlots}) go to the player inventory and back, in any order. */
    protected ItemStack quickMoveUnsorted(Player player, int index, int machineSlots) {
        return quickMove(player, index, false, stack -> index < machineSlots
                ? moveItemStackTo(stack, machineSlots, slots.size(), true)
                : moveItemStackTo(stack, 0, machineSlots, false));
    }

    /** As {@link #quickMoveUnsorted}, into the machine only where its slots accept the stack. */
    protected ItemStack quickMoveFilteredUnsorted(Player player, int index, int machineSlots) {
        return quickMove(player, index, false, stack -> index < machineSlots
                ? moveItemStackTo(stack, machineSlots, slots.size(), true)
                : moveItemStackToFiltered(stack, 0, machineSlots, false));
    }

    /** Moves into slots [from, to) that accept the stack; returns whether anything moved. */
    protected boolean moveItemStackToFiltered(ItemStack stack, int from, int to, boolean reverse) {
        boolean moved = false;
        for (int step = 0; step < 2 && !stack.isEmpty(); step++) {
            boolean merge = step == 0;
            for (int i = reverse ? to - 1 : from; reverse ? i >= from : i < to; i += reverse ? -1 : 1) {
                if (stack.isEmpty()) break;
                Slot slot = slots.get(i);
                if (!slot.mayPlace(stack)) continue;
                ItemStack present = slot.getItem();
                if (merge) {
                    if (present.isEmpty() || !ItemStack.isSameItemSameComponents(present, stack)) continue;
                    int room = Math.min(slot.getMaxStackSize(present), present.getMaxStackSize()) - present.getCount();
                    if (room <= 0) continue;
                    int take = Math.min(room, stack.getCount());
                    present.grow(take);
                    stack.shrink(take);
                    slot.setChanged();
                    moved = true;
                } else if (present.isEmpty()) {
                    int take = Math.min(slot.getMaxStackSize(stack), stack.getCount());
                    if (take <= 0) continue;
                    slot.setByPlayer(stack.split(take));
                    moved = true;
                }
            }
        }
        return moved;
    }
}
