/*
 * Swaps in a custom peripheral when a ZIRNOX reactor is looked up. The factory call inside
 * Peripherals.of is wrapped: if the machine is a ReactorZirnoxBlockEntity and ZirnoxMode is
 * enabled, a CursedZirnoxPeripheral is returned. Every other machine goes through the original
 * factory.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blockentity.machine.ReactorZirnoxBlockEntity;
import com.cytavo.blockentity.machine.CursedZirnoxPeripheral;
import com.cytavo.blockentity.machine.ZirnoxMode;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.function.Function;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(targets = "com.hbm.compat.computercraft.Peripherals",remap = false)
public abstract class MixinPeripherals {
	@WrapOperation(method = "of",at = @At(value = "INVOKE",target = "Ljava/util/function/Function;apply(Ljava/lang/Object;)Ljava/lang/Object;"))
	private static Object cursed$peripheral(Function<Object,Object> factory,Object machine, Operation<Object> original) {
		// In the zirnox case the factory is never invoked, so nothing it would have built is
		// created.
		if (machine instanceof ReactorZirnoxBlockEntity zirnox && ZirnoxMode.enabled())
			return new CursedZirnoxPeripheral(zirnox);
		return original.call(factory,machine);
	}
}
