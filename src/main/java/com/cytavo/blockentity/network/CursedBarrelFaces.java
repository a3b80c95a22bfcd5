/*
 * Barrel face rules. allowed accepts a null side, accepts any side when BARREL_SIDE_PORTS is on,
 * and otherwise accepts only up and down. contact asks MachineCaps whether a face gives fluid
 * output for the tank's declared fluid. mask checks contact on all six faces.
 */
package com.cytavo.blockentity.network;

import com.hbm.api.fluidmk2.FluidFace;
import com.hbm.blockentity.machine.storage.FluidBarrelBlockEntity;
import com.hbm.capability.MachineCaps;
import com.hbm.capability.NtmCapabilities;
import com.cytavo.data.CursedMachineData;

import net.minecraft.core.Direction;

import org.jspecify.annotations.Nullable;

public final class CursedBarrelFaces {
	private CursedBarrelFaces() { }
	public static boolean allowed(@Nullable Direction side) {
		return side==null
			|| CursedMachineData.BARREL_SIDE_PORTS.get()
			|| side.getAxis()==Direction.Axis.Y;
	}
	public static boolean contact(FluidBarrelBlockEntity barrel,Direction side) {
		return MachineCaps.accepts(barrel,FluidFace.of(side,barrel.tank.getDeclaredFluid()),NtmCapabilities.CapRole.FLUID_OUT);
	}
	public static int mask(FluidBarrelBlockEntity barrel) {
		int mask = 0;
		// Each face sets the bit at its ordinal: DOWN sets 1 and UP sets 2, and all six together
		// give 63.
		for (Direction side : Direction.VALUES) if (contact(barrel,side)) mask|=1<<side.ordinal();
		return mask;
	}
}
