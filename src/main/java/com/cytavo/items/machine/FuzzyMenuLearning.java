package com.cytavo.items.machine;

import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.inventory.fluid.tank.FluidTankNTM;
import com.cytavo.inventory.fluid.TaggedFluidStack;
import com.cytavo.inventory.fluid.TaggedFluidTank;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/**
 * Glue between fluid menus and {@link FuzzyIdentifierItem#learnFromMenu}: passes a tank's fluid to the
 * carried item.
 */
public final class FuzzyMenuLearning {
	private FuzzyMenuLearning() {}

	/** Learns a non-empty {@link TaggedFluidTank}'s fluid if it has {@link NTMFluidProperties}. */
	public static boolean tagged(final Player player, final ItemStack carried, final TaggedFluidTank tank) {
		final TaggedFluidStack in = tank.contents();
		// This short-circuits. An empty tank, or a fluid without NTM properties, returns false
		// without calling learnFromMenu.
		return !in.isEmpty() && NTMFluidProperties.get(in.fluid()) != null
				&& FuzzyIdentifierItem.learnFromMenu(player, carried, in.fluid());
	}

	/** Learns a {@link FluidTankNTM}'s fluid, or {@link Fluids#EMPTY} when it has none. */
	public static boolean ordinary(final Player player, final ItemStack carried, final FluidTankNTM tank) {
		final Fluid in = tank.getFluid();
		// Unlike tagged(), an empty or null fluid is still passed on as Fluids.EMPTY, so
		// learnFromMenu handles that case.
		return FuzzyIdentifierItem.learnFromMenu(player, carried, in == null ? Fluids.EMPTY : in);
	}
}
