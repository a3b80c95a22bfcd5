/*
 * Lets the boiler act as a FuzzyFluidProvider that reports the fluid in its second tank (index 1),
 * mapping null to Fluids.EMPTY so callers never get null.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blockentity.machine.thermal.FluidBoilerBlockEntity;
import com.cytavo.items.machine.FuzzyFluidProvider;

import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(FluidBoilerBlockEntity.class)
public abstract class MixinBlockEntityHeatBoilerBase implements FuzzyFluidProvider {
	@Override
	public Fluid fuzzyOutput() {
		Fluid fluid = ((FluidBoilerBlockEntity)(Object)this).tanks[1].getFluid();
		return fluid==null?Fluids.EMPTY:fluid;
	}
}
