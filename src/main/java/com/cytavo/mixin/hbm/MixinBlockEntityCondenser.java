/*
 * Makes the steam condenser a FuzzyFluidProvider whose fuzzyOutput is always NTMFluids.WATER.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blockentity.machine.thermal.SteamCondenserBlockEntity;
import com.hbm.inventory.fluid.NTMFluids;
import com.cytavo.items.machine.FuzzyFluidProvider;

import net.minecraft.world.level.material.Fluid;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(SteamCondenserBlockEntity.class)
public abstract class MixinBlockEntityCondenser implements FuzzyFluidProvider {
	@Override public Fluid fuzzyOutput() { return NTMFluids.WATER; }
}
