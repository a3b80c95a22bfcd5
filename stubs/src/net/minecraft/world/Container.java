// Stand-in for Minecraft: net.minecraft.world.Container, written from the addon's callers.
package net.minecraft.world;

import java.util.Iterator;
import java.util.NoSuchElementException;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Declares fewer members than Minecraft's Container, which also has helpers such as countItem and
 * static stillValid checks.
 */
public interface Container extends Iterable<ItemStack> {
    int DEFAULT_DISTANCE_BUFFER = 4;

    int getContainerSize();

    boolean isEmpty();

    ItemStack getItem(int slot);

    ItemStack removeItem(int slot, int amount);

    ItemStack removeItemNoUpdate(int slot);

    void setItem(int slot, ItemStack stack);

    default int getMaxStackSize() {
        return 99;
    }

    default int getMaxStackSize(ItemStack stack) {
        return Math.min(getMaxStackSize(), stack.getMaxStackSize());
    }

    void setChanged();

    boolean stillValid(Player player);

    default void startOpen(net.minecraft.world.entity.ContainerUser user) {
    }

    default void stopOpen(net.minecraft.world.entity.ContainerUser user) {
    }

    default boolean canPlaceItem(int slot, ItemStack stack) {
        return true;
    }

    void clearContent();

    @Override
    default Iterator<ItemStack> iterator() {
        return new Iterator<>() {
            private int index;

            @Override
            public boolean hasNext() {
                return index < getContainerSize();
            }

            @Override
            public ItemStack next() {
                if (!hasNext())
                    throw new NoSuchElementException();
                return getItem(index++);
            }
        };
    }
}
