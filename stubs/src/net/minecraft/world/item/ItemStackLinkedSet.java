// Stand-in for Minecraft: net.minecraft.world.item.ItemStackLinkedSet, written from the addon's callers.
package net.minecraft.world.item;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/** Sets of stacks in insertion order where stacks of one item with equal components count as one. */
public final class ItemStackLinkedSet {
    private ItemStackLinkedSet() {
    }

    public static Set<ItemStack> createTypeAndComponentsSet() {
        return new AbstractSet<>() {
            private final LinkedHashSet<Key> keys = new LinkedHashSet<>();

            @Override
            public int size() {
                return keys.size();
            }

            @Override
            public boolean contains(Object value) {
                return value instanceof ItemStack stack && keys.contains(new Key(stack));
            }

            @Override
            public boolean add(ItemStack stack) {
                return keys.add(new Key(stack));
            }

            @Override
            public boolean remove(Object value) {
                return value instanceof ItemStack stack && keys.remove(new Key(stack));
            }

            @Override
            public Iterator<ItemStack> iterator() {
                Iterator<Key> iterator = keys.iterator();
                return new Iterator<>() {
                    @Override
                    public boolean hasNext() {
                        return iterator.hasNext();
                    }

                    @Override
                    public ItemStack next() {
                        return iterator.next().stack;
                    }

                    @Override
                    public void remove() {
                        iterator.remove();
                    }
                };
            }
        };
    }

    /** A stack compared by item and components only. */
    private record Key(ItemStack stack) {
        @Override
        public boolean equals(Object other) {
            return other instanceof Key key && ItemStack.isSameItemSameComponents(stack, key.stack);
        }

        @Override
        public int hashCode() {
            // Hashes by item alone, unlike Minecraft, whose set also hashes the components; which
            // stacks count as equal is the same.
            return Objects.hashCode(stack.getItem());
        }
    }
}
