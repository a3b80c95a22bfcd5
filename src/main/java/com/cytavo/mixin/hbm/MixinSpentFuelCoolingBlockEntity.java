package com.cytavo.mixin.hbm;

import com.hbm.blockentity.machine.SpentFuelCoolingBlockEntity;
import com.cytavo.items.CursedDataComponents;
import com.cytavo.items.machine.CytavoFuelItem;
import com.cytavo.items.machine.CytavoFuelState;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SpentFuelCoolingBlockEntity.class, remap = false)
public abstract class MixinSpentFuelCoolingBlockEntity {
	// cursed: cool stored rods through the same heat routine with an empty neutron field, let their
	// decay fade over time, and mark the storage changed only when the stack actually changed.
	@Inject(method = "beforeCoolingStack", at = @At("HEAD"), require = 1)
	private void cytavo$cool(ItemStack stack, int secondHided, CallbackInfo ci) {
		if (!(stack.getItem() instanceof CytavoFuelItem item)) return;
		// The copy is taken before heat so the final comparison catches changes from either heat
		// or the decay write.
		ItemStack before = stack.copy();
		// The time argument is secondHided / 18000, so 18000 gives 1.0.
		CytavoFuelState state = item.heat(stack,  0, secondHided / 18_000f, 20, 100, 0, 1);
		// Decay drops by secondHided / 2.16E6 and is clamped at zero. For example, 18000 removes
		// about 0.0083.
		double decay = Math.max(state.decay() - secondHided / 2.16E6D, 0);
		// Rewritten only when decay actually fell, meaning it was above zero.
		if (decay != state.decay()) stack.set(
			CursedDataComponents.THERMAL.get(),
			new CytavoFuelState(
				state.heat(), state.depletion(), state.melting(), state.generosityTimer(), state.spillage(),
				decay, state.incoming(), state.cooled(), state.nuclear()
			)
		);
		if (!ItemStack.matches(before, stack)) ((SpentFuelCoolingBlockEntity)(Object)this).markChanged();
	}
}
