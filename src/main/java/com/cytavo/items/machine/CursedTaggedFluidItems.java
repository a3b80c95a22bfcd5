package com.cytavo.items.machine;

import com.hbm.platform.Platform;
import com.cytavo.inventory.fluid.CursedTaggedFluidCapabilities;
import com.cytavo.inventory.fluid.TaggedFluidTank;

import java.util.function.Predicate;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;

/** Tagged-fluid item transfers built on {@link CursedTaggedFluidCapabilities}. */
public final class CursedTaggedFluidItems {
	private CursedTaggedFluidItems() {}

	/**
	 * Empties one item from {@code inventory}'s input slot into {@code tank} and puts the resulting item into the output slot; nothing changes
	 * unless the result fits there.
	 *
	 * @return mB actually transferred: 0 when nothing happened.
	 */
	public static int loadInto(Container inventory, int inputSlot, int outputSlot, TaggedFluidTank tank, Predicate<Fluid> filter) {
		ItemStack input = inventory.getItem(inputSlot);
		if (input.isEmpty()) return 0;
		// Dry run on copies of the item and tank, committed only when the result fits the output slot.
		SimpleContainer itemCopy = new SimpleContainer(input.copyWithCount(1));
		// The copy's change listener does nothing, so the dry run triggers no save or sync.
		TaggedFluidTank tankCopy = new TaggedFluidTank(tank.capacity(), () -> {});
		tankCopy.replace(tank.contents());
		int accepted = CursedTaggedFluidCapabilities.itemToTank(itemCopy, tankCopy, filter);
		// When nothing is accepted, the inventory and tank are left untouched.
		if (accepted == 0) return 0;

		ItemStack result = itemCopy.getItem(0);
		ItemStack existing = inventory.getItem(outputSlot);
		// An empty result means the item was used up, so there is nothing to place in the output
		// and the fit checks are skipped.
		if (!result.isEmpty()) {
			if (!Platform.canFitInsideContainerItems(result)) return 0;
			if (!existing.isEmpty() && !ItemStack.isSameItemSameComponents(existing,result)) return 0;
			// For example, a max stack of 64 with 63 existing and a result of 2 is rejected, and
			// nothing is committed.
			if (result.getCount() + existing.getCount() > inventory.getMaxStackSize(result)) return 0;
		}
		// Changes are committed only after every check has passed: tank first, then the input,
		// then the output.
		tank.replace(tankCopy.contents());
		inventory.removeItem(inputSlot, 1);
		if (!result.isEmpty()) {
			// If the output slot is empty, the merged stack is just the result.
			ItemStack merged = result.copyWithCount(result.getCount()+existing.getCount());
			inventory.setItem(outputSlot, merged);
		}
		return accepted;
	}
}
