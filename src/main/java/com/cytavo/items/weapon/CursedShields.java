/*
 * Supplies a new stack of each of the six shield items, steel first and mysticite last, to any
 * consumer of item stacks.
 */
package com.cytavo.items.weapon;

import com.cytavo.items.CursedItems;

import java.util.function.Consumer;

import net.minecraft.world.item.ItemStack;

public final class CursedShields {

	private CursedShields() {
	}

	public static void register() {
	}

	/**
	 * Each call creates fresh stacks, so the consumer may keep them.
	 */
	public static void acceptCombat(Consumer<ItemStack> output) {
		output.accept(new ItemStack(CursedItems.STEEL_SHIELD.get()));
		output.accept(new ItemStack(CursedItems.TITANIUM_SHIELD.get()));
		output.accept(new ItemStack(CursedItems.ELEC_SHIELD.get()));
		output.accept(new ItemStack(CursedItems.PU238_SHIELD.get()));
		output.accept(new ItemStack(CursedItems.FISSITE_SHIELD.get()));
		output.accept(new ItemStack(CursedItems.MYSTICITE_SHIELD.get()));
	}
}
