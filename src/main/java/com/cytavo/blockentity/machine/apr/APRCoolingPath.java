/*
 * Derives APR cooling results from fluid traits. coolant reads a single APR coolant step. chamber
 * follows conversions step by step until it reaches a fluid with no cooling trait, multiplying
 * batch sizes and summing temperature drops. Any step with nonpositive quantities, a temperature
 * rise, or a revisited fluid throws.
 */
package com.cytavo.blockentity.machine.apr;

import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.inventory.fluid.trait.CoolableTrait;
import com.cytavo.inventory.fluid.trait.FT_APRCoolable;
import com.cytavo.inventory.fluid.trait.FT_APRCoolant;

import it.unimi.dsi.fastutil.objects.ReferenceOpenHashSet;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.material.Fluid;

import org.jspecify.annotations.Nullable;

final class APRCoolingPath {
	/**
	 * inputBatch units of the start fluid become outputBatch units of output, and energy is
	 * computed from the total temperature drop.
	 */
	record Result(Fluid output, long inputBatch, long outputBatch, double heatDifference, double energy) {}

	private APRCoolingPath() {}

	static @Nullable Result coolant(@Nullable Fluid input) {
		FT_APRCoolant trait = NTMFluidProperties.getTrait(input, FT_APRCoolant.class);
		if (trait == null)
			return null;
		double difference = heatDifference(input, trait.conversion);
		// Called only for validation: throws on nonpositive amounts.
		quantities(input, trait.in, trait.out);
		return new Result(trait.conversion, trait.in, trait.out, difference, APRPhysics.coolantEnergy(difference));
	}

	static @Nullable Result chamber(@Nullable Fluid input) {
		if (input == null)
			return null;
		Fluid current = input;
		long inputBatch = 1;
		long outputBatch = 1;
		double difference = 0;
		ReferenceOpenHashSet<Fluid> seen = new ReferenceOpenHashSet<>();
		while (true) {
			int consumed;
			int produced;
			Fluid next;
			// Precedence per step: APR coolant trait, then APR coolable, then the native
			// CoolableTrait.
			FT_APRCoolant coolant = NTMFluidProperties.getTrait(current, FT_APRCoolant.class);
			if (coolant != null) {
				next = coolant.conversion;
				consumed = coolant.in;
				produced = coolant.out;
			} else {
				FT_APRCoolable apr = NTMFluidProperties.getTrait(current, FT_APRCoolable.class);
				if (apr != null) {
					next = apr.conversion;
					consumed = apr.in;
					produced = apr.out;
				} else {
					CoolableTrait nativeCooling = NTMFluidProperties.getTrait(current, CoolableTrait.class);
					if (nativeCooling == null)
						return seen.isEmpty() ? null : new Result(current, inputBatch, outputBatch, difference, APRPhysics.chamberEnergy(difference));
					next = nativeCooling.product();
					consumed = nativeCooling.consumed();
					produced = nativeCooling.produced();
				}
			}
			// A fluid is recorded only after a trait is found, so the terminal fluid is never
			// added. Revisiting a fluid means the chain loops.
			if (!seen.add(current))
				throw new IllegalArgumentException("Cyclic APR cooling path at "+BuiltInRegistries.FLUID.getKey(current));
			quantities(current, consumed, produced);
			// multiplyExact throws ArithmeticException if batch products overflow long.
			inputBatch = Math.multiplyExact(inputBatch, consumed);
			outputBatch = Math.multiplyExact(outputBatch, produced);
			difference += heatDifference(current, next);
			current = next;
		}
	}

	private static double heatDifference(Fluid input, Fluid output) {
		double difference = (double)NTMFluidProperties.get(input).temperature()-NTMFluidProperties.get(output).temperature();
		if (difference < 0)
			throw new IllegalArgumentException("APR cooling path heats "+BuiltInRegistries.FLUID.getKey(input)+" to "+BuiltInRegistries.FLUID.getKey(output));
		return difference;
	}

	private static void quantities(Fluid fluid, int input, int output) {
		if (input <= 0 || output <= 0)
			throw new IllegalArgumentException("Nonpositive APR cooling quantities for "+BuiltInRegistries.FLUID.getKey(fluid));
	}
}
