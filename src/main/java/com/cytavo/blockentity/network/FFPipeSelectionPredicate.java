/*
 * Item-component predicate that accepts stacks with no fluid content, or with content of zero
 * amount at zero pressure, and claims only the fluid content component it tests. It is a stateless
 * singleton serialized with a unit codec.
 */
package com.cytavo.blockentity.network;

import com.hbm.inventory.fluid.FluidStackNTM;
import com.hbm.inventory.recipes.ingredient.ComponentStatePredicate;
import com.hbm.items.ModDataComponents;
import com.hbm.registration.Registrar;
import com.hbm.registration.RegistryHandle;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.predicates.DataComponentPredicate;
import net.minecraft.world.item.ItemStack;

/** Matches items whose fluid content is absent, or empty and unpressurized. */
public enum FFPipeSelectionPredicate implements ComponentStatePredicate {
	INSTANCE;

	public static final Codec<FFPipeSelectionPredicate> CODEC = MapCodec.unitCodec(INSTANCE);
	/**
	 * Stays null until register runs.
	 */
	public static RegistryHandle<DataComponentPredicate.Type<FFPipeSelectionPredicate>> TYPE;

	public static void register(){
		TYPE = Registrar.registerDataComponentPredicate("cytavo:ff_pipe_selection",CODEC);
	}

	@Override public boolean matches(DataComponentGetter components){
		FluidStackNTM selected = components.get(ModDataComponents.FLUID_CONTENT.get());
		if(selected == null) return true;
		// Amount and pressure must both be zero, so an empty but pressurized stack is rejected.
		return selected.amount() == 0 && selected.pressure() == 0;
	}
	@Override public boolean claims(DataComponentType<?> type,ItemStack stack){
		// A component is claimed only if it is the fluid content type and the stack itself
		// matches.
		return type == ModDataComponents.FLUID_CONTENT.get() && this.matches(stack);
	}
}
