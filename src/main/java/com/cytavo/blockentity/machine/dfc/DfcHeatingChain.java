/*
 * Follows a fluid through its chain of first heating steps to find the final product and the
 * smallest whole batch sizes. It then works out how many batches the core temperature and the tank
 * room allow, and how far the temperature drops. resolve must run first, since its batch sizes
 * feed affordableBatches.
 */
package com.cytavo.blockentity.machine.dfc;

import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.inventory.fluid.trait.HeatableTrait;

import it.unimi.dsi.fastutil.objects.ReferenceOpenHashSet;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.material.Fluid;

import org.jspecify.annotations.Nullable;

final class DfcHeatingChain {
	/**
	 * inputBatch units of input become outputBatch units of output across compression steps.
	 */
	record Result(Fluid output, int compression, long inputBatch, long outputBatch) {
	}

	private DfcHeatingChain() {
	}

	private static HeatableTrait.@Nullable Step firstStep(Fluid input) {
		HeatableTrait trait = NTMFluidProperties.getTrait(input, HeatableTrait.class);
		return trait == null ? null : trait.first();
	}

	/**
	 * Null when the input has no heating step; throws on a cycle, a nonpositive ratio or a batch
	 * that overflows.
	 */
	static @Nullable Result resolve(Fluid input, int requestedMax) {
		if (requestedMax <= 0) throw new IllegalArgumentException("Nonpositive DFC exchanger compression");
		Fluid current = input;
		int compression = 0;
		long inputBatch = 1;
		long outputBatch = 1;
		Set<Fluid> visited = new ReferenceOpenHashSet<>();
		while (compression < requestedMax) {
			HeatableTrait.Step step = firstStep(current);
			if (step == null) break;
			if (!visited.add(current)) {
				throw new IllegalArgumentException("Cyclic DFC heating chain at " + BuiltInRegistries.FLUID.getKey(current));
			}
			Fluid output = step.product();
			if (step.consumed() <= 0 || step.produced() <= 0) {
				throw new IllegalArgumentException("Nonpositive DFC heating ratio at " + BuiltInRegistries.FLUID.getKey(current));
			}
			// Scales both batches by the lcm of intermediate units, e.g. steps 2→3 then 3→1 give
			// (2,3) then gcd(3,3)=3, so (2,1): two input make one final unit.
			long multiplier = outputBatch;
			long common = gcd(multiplier, step.consumed());
			inputBatch = Math.multiplyExact(inputBatch, step.consumed() / common);
			outputBatch = Math.multiplyExact(step.produced(), multiplier / common);
			current = output;
			compression++;
		}
		return compression == 0 ? null : new Result(current, compression, inputBatch, outputBatch);
	}

	static long affordableBatches(double temperature, int inputTemperature, int outputTemperature,
							   int requestedBatches, int inputAmount, int outputSpace,
							   long inputBatch, long outputBatch) {
		if (!Double.isFinite(temperature)) throw new IllegalArgumentException("Non-finite DFC core temperature");
		long hDiff = (long) outputTemperature - inputTemperature;
		if (hDiff <= 0 || temperature <= outputTemperature) return 0;
		// E.g. temperature 1000, output 500 and input 300 give hDiff 200 and 2500; with 4000
		// requested and inputBatch 2 this is 1250 batches.
		double availableEnergy = (temperature-outputTemperature) / hDiff * 1000.0;
		long batches = Math.min(requestedBatches,(long)availableEnergy)/inputBatch;
		// all or nothing: no batches unless both input and output room suffice
		return batches*inputBatch <= inputAmount && batches <= outputSpace/outputBatch ? batches : 0;
	}

	static double temperatureAfter(double temperature, long consumedUnits,
								   int inputTemperature, int outputTemperature) {
		long hDiff = (long) outputTemperature - inputTemperature;
		// A twentieth of the consumed heat, floored at 0, e.g. 2500 units with hDiff 200 drop the
		// temperature by 25.
		return Math.max(temperature - consumedUnits * hDiff / 1000.0 / 20.0, 0);
	}

	/**
	 * Euclid's algorithm; gcd(a, 0) is a.
	 */
	private static long gcd(long a, long b) {
		while (b != 0) {
			long next = a % b;
			a = b;
			b = next;
		}
		return a;
	}
}
