/*
 * Widens CellBuckets.supportsComparator so the SOL_BLASTER key from CursedCellBuckets also reports
 * comparator support; every other key keeps its original answer.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blocks.multiblock.CellBuckets;
import com.cytavo.blocks.CursedCellBuckets;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.sugar.Local;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = CellBuckets.class,remap = false)
public abstract class MixinCellBuckets {
	@ModifyReturnValue(method = "supportsComparator", at = @At("RETURN"))
	private static boolean cytavo$solBlaster(boolean supported, @Local(argsOnly = true) CellBuckets.Plain key) {
		// A true original result short-circuits before the key is compared.
		return supported || key.equals(CursedCellBuckets.SOL_BLASTER);
	}
}
