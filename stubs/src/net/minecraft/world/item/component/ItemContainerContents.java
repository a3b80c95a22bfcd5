// Stand-in for Minecraft: net.minecraft.world.item.component.ItemContainerContents, written from the addon's callers.
package net.minecraft.world.item.component;

import java.util.List;

import com.mojang.serialization.Codec;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

/** Copies of a container's stacks by slot, kept as a component; trailing empty slots are dropped. */
public final class ItemContainerContents {
    public static final ItemContainerContents EMPTY = new ItemContainerContents(NonNullList.create());
    /**
     * Encodes a plain list of optional stacks, unlike Minecraft, which stores slot-numbered
     * entries and caps the count at 256.
     */
    public static final Codec<ItemContainerContents> CODEC = ItemStack.OPTIONAL_CODEC.listOf()
            .xmap(ItemContainerContents::fromItems, contents -> List.copyOf(contents.items));

    public final NonNullList<ItemStack> items;

    private ItemContainerContents(NonNullList<ItemStack> items) {
        this.items = items;
    }

    public static ItemContainerContents fromItems(List<ItemStack> stacks) {
        int last = stacks.size();
        while (last > 0 && stacks.get(last - 1).isEmpty())
            last--;
        NonNullList<ItemStack> items = NonNullList.withSize(last, ItemStack.EMPTY);
        for (int slot = 0; slot < last; slot++)
            items.set(slot, stacks.get(slot).copy());
        return new ItemContainerContents(items);
    }

    /** Copies of the stacks, slot by slot. */
    public java.util.stream.Stream<ItemStack> stream() {
        return items.stream().map(ItemStack::copy);
    }

    /** Puts copies of the stacks into the list slot by slot; the rest of the list is emptied. */
    public void copyInto(NonNullList<ItemStack> target) {
        for (int slot = 0; slot < target.size(); slot++)
            target.set(slot, slot < items.size() ? items.get(slot).copy() : ItemStack.EMPTY);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ItemContainerContents contents) || contents.items.size() != items.size())
            return false;
        for (int slot = 0; slot < items.size(); slot++)
            if (!ItemStack.matches(items.get(slot), contents.items.get(slot)))
                return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes by slot count only, unlike Minecraft, which hashes the stacks too; equal contents
        // still hash alike.
        return items.size();
    }
}
