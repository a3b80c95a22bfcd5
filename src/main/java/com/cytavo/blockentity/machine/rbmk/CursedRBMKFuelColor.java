/*
 * Maps RBMK fuel items to a glow profile 0..4 and maps that profile to red, green and blue
 * factors.
 */
package com.cytavo.blockentity.machine.rbmk;

import com.hbm.items.ModItems;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Fuel glow colour profiles for RBMK rods. */
public interface CursedRBMKFuelColor {
	/**
	 * The mask uses the long literal 1L, because an int shift of 59 would wrap to bit 27.
	 */
	int SYNC_UNIT = 59;
	long SYNC_MASK = 1L << SYNC_UNIT;
	int cursed$glowProfile();
	/**
	 * LEAUS and HEAUS share 1, BALEFIRE_GOLD and FLASHLEAD share 2, and any other item gives 0.
	 */
	static int profile(ItemStack fuelStack) {
		Item fuel = fuelStack.getItem();
		if (fuel == ModItems.RBMK_FUEL_LEAUS.get() || fuel == ModItems.RBMK_FUEL_HEAUS.get()) return 1;
		if (fuel == ModItems.RBMK_FUEL_BALEFIRE_GOLD.get() || fuel == ModItems.RBMK_FUEL_FLASHLEAD.get()) return 2;
		if (fuel == ModItems.RBMK_FUEL_BALEFIRE.get()) return 3;
		if (fuel == ModItems.RBMK_FUEL_DRX.get()) return 4;
		return 0;
	}
	/**
	 * Profiles outside 0..4 throw in all three channel methods. For example, profile 4 gives (1,
	 * 0.25, 0) and profile 3 gives (0.25, 1, 0).
	 */
	static float red(int profile) {
		return switch (profile) {
			case 0 -> .4F;
			case 1 , 4 -> 1F;
			case 2 -> .6F;
			case 3 -> .25F;
			default -> throw new IllegalArgumentException("Invalid RBMK glow profile " + profile);
		};
	}
	static float green(int profile) {
		return switch (profile) {
			case 0 , 1 -> .9F;
			case 2 -> 0F;
			case 3 -> 1F;
			case 4 -> .25F;
			default -> throw new IllegalArgumentException("Invalid RBMK glow profile " + profile);
		};
	}
	static float blue(int profile) {
		return switch (profile) {
			case 0 , 2 -> 1F;
			case 1 , 3 , 4 -> 0F;
			default -> throw new IllegalArgumentException("Invalid RBMK glow profile " + profile);
		};
	}
}
