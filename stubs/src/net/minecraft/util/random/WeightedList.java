// Stand-in for Minecraft: net.minecraft.util.random.WeightedList, written from the addon's callers.
package net.minecraft.util.random;

import java.util.List;

/** Values with weights. */
public final class WeightedList<E> {
    private final List<Weighted<E>> items;

    private WeightedList(List<Weighted<E>> items) {
        this.items = List.copyOf(items);
    }

    public static <E> WeightedList<E> of(List<Weighted<E>> items) {
        return new WeightedList<>(items);
    }

    public List<Weighted<E>> unwrap() {
        return items;
    }
}
