/*
 * Two hooks work together. fillAmount reports the bottle item's capacity when its original result
 * is 0 and the helper accepts the stack and fluid. filled is intercepted where it would construct
 * an IllegalArgumentException and instead returns a new bottle item filled to that capacity. Both
 * hooks use the same check, which requires a glass bottle and a fluid the bottle item can store.
 */
package com.cytavo.mixin.hbm;

import com.hbm.capability.FluidContainerRows;
import com.hbm.inventory.fluid.FluidStackNTM;
import com.cytavo.items.CursedItems;
import com.cytavo.items.food.FluidBottleItem;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets glass bottles be filled with fluids the fluid bottle item can store.
 */
@Mixin(value = FluidContainerRows.class, remap = false)
public abstract class MixinFluidContainerRows {
	@Unique
	private static boolean cytavo$bottles(ItemStack stack, Fluid fluid) {
		return stack.is(Items.GLASS_BOTTLE) && CursedItems.NTMFBOTTLE.get().canStore(fluid);
	}
	@Unique
	private static int cytavo$capacity() {
		FluidBottleItem item = CursedItems.NTMFBOTTLE.get();
		// The capacity is read from a fresh stack of the bottle item, not from the caller's glass
		// bottle.
		return item.capacity(new ItemStack(item));
	}
	@ModifyReturnValue(
			method = "fillAmount",
			at = @At(value = "RETURN")
	)
	private static int cytavo$bottleAmount(int capacity, @Local(argsOnly = true) ItemStack containerStack, @Local(argsOnly = true)Fluid fluid) {
		// Only a 0 result is overridden, so any container the original already accepts keeps its
		// own amount.
		return capacity == 0 && cytavo$bottles(containerStack,fluid) ? cytavo$capacity() : capacity;
	}
	@Inject(
			method = "filled",
			at = @At(
					value = "NEW",
					target = "java/lang/IllegalArgumentException"
			),
			cancellable = true
	)
	private static void cytavo$bottleFill(ItemStack containerStack, Fluid fluid, CallbackInfoReturnable<ItemStack> cir) {
		// Ineligible inputs return without setting a value, so the original exception is still
		// constructed and thrown.
		if (!cytavo$bottles(containerStack,fluid)) return;
		FluidBottleItem item = CursedItems.NTMFBOTTLE.get();
		cir.setReturnValue(item.filledContainer(new ItemStack(item), new FluidStackNTM(fluid, cytavo$capacity())));
	}
}
