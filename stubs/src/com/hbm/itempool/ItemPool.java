// Stand-in for the host mod (com.hbm): com.hbm.itempool.ItemPool, written from the addon's callers.
package com.hbm.itempool;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/** A loot pool: entries picked by weight; an entry gives min..max of its item with its components. */
public final class ItemPool {
    /** One choice of the pool. */
    public record Entry(Holder<Item> item, DataComponentPatch patch, int min, int max, int weight) {
        public boolean isEmpty() {
            return item.value() == Items.AIR || max <= 0;
        }
    }

    private final String name;
    private final List<Entry> entries;

    public ItemPool(String name, List<Entry> entries) {
        this.name = name;
        this.entries = List.copyOf(entries);
    }

    /** One entry by weight; an empty entry when the pool has none. */
    public Entry select(RandomSource random) {
        int total = 0;
        for (Entry entry : entries) total += Math.max(0, entry.weight());
        if (total > 0) {
            int roll = random.nextInt(total);
            for (Entry entry : entries) {
                roll -= Math.max(0, entry.weight());
                if (roll < 0) return entry;
            }
        }
        return new Entry(Items.AIR.builtInRegistryHolder(), DataComponentPatch.EMPTY, 0, 0, 0);
    }
}
