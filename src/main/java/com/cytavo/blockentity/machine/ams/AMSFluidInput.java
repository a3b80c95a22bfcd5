/*
 * Fluid input rules shared by AMS drivers and the base. They decide which fluids count as coolant,
 * give each fuel a power value, and service an input slot. The slot either loads the tank from a
 * container or, when it holds a fluid identifier, switches an empty tank to the chosen type.
 */
package com.cytavo.blockentity.machine.ams;

import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.inventory.fluid.NTMFluids;
import com.hbm.inventory.fluid.tank.FluidTankNTM;
import com.hbm.items.ModDataComponents;
import com.hbm.items.machine.FluidIdentifierData;
import com.hbm.items.machine.FluidIdentifierItem;
import com.cytavo.inventory.fluid.trait.FT_DFCFuel;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;

import org.jspecify.annotations.Nullable;

/** Shared driver and base input rules for coolant and fuel tanks. */
final class AMSFluidInput {
	private AMSFluidInput() {}

	static boolean coolant(@Nullable Fluid fluid, boolean base) {
		// Kinds are normalised first; oil counts as coolant only when base is true.
		fluid = NTMFluidProperties.kindOf(fluid);
		return fluid == NTMFluids.WATER || fluid == NTMFluids.COOLANT || fluid == NTMFluids.CRYOGEL
				|| base && fluid == NTMFluids.OIL;
	}

	static int fuelPower(@Nullable Fluid fluid) {
		fluid = NTMFluidProperties.kindOf(fluid);
		if (fluid == NTMFluids.DEUTERIUM) return 50;
		if (fluid == NTMFluids.TRITIUM) return 75;
		var trait = NTMFluidProperties.getTrait(fluid, FT_DFCFuel.class);
		// Example: a trait modifier of 1.0 gives (int) 49.68 = 49; a fluid with no trait returns
		// 0, which service treats as not a fuel.
		return trait == null ? 0 : (int)(trait.getModifier() * 49.6794871795);
	}

	static boolean service(FluidTankNTM tank, @Nullable FluidTankNTM paired, NonNullList<ItemStack> slots,
			int input, int output, boolean fuel, boolean base) {
		ItemStack stack = slots.get(input);
		// Anything that is not an identifier goes to the tank's normal container loading between
		// the two slots.
		if (!(stack.getItem() instanceof FluidIdentifierItem))
			return tank.loadTank(input, output, slots);
		Fluid selected = stack.getOrDefault(ModDataComponents.FLUID_IDENTIFIER.get(), FluidIdentifierData.EMPTY).primary();
		Fluid kind = NTMFluidProperties.kindOf(selected);
		// Rejects identifiers whose kind has no fuel value in fuel mode or is not coolant
		// otherwise.
		if (fuel ? fuelPower(kind) <= 0 : !coolant(kind, base)) return false;
		// A tank may not take the kind its paired tank already holds.
		if (paired != null && kind == paired.getTankType()) return false;
		// The type changes only when it differs, the tank is empty and the output slot is free;
		// one identifier moves to the output, and true reports the change.
		if (tank.getDeclaredFluid() != selected && tank.getFill() == 0 && slots.get(output).isEmpty()) {
			ItemStack moved = stack.copyWithCount(1);
			stack.shrink(1);
			slots.set(output, moved);
			tank.setTankTypeByIdentifier(selected);
			return true;
		}
		return false;
	}
}
