// Stand-in for the host mod (com.hbm): com.hbm.inventory.slot.SlotFiltered, written from the addon's callers.
package com.hbm.inventory.slot;

import java.util.function.Predicate;

import net.minecraft.world.Container;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** A slot that takes only what its filter allows. */
public class SlotFiltered extends Slot {
    /** Takes nothing (output slots). */
    public static final Predicate<ItemStack> NONE = stack -> false;

    private final Predicate<ItemStack> filter;

    public SlotFiltered(Container container, int index, int x, int y, Predicate<ItemStack> filter) {
        super(container, index, x, y);
        this.filter = filter;
    }

    /** A slot that takes what the container would place there. */
    public static SlotFiltered gated(Container container, int index, int x, int y) {
        return new SlotFiltered(container, index, x, y, stack -> container.canPlaceItem(index, stack));
    }

    public boolean mayPlace(ItemStack stack) {
        return filter.test(stack);
    }
}
