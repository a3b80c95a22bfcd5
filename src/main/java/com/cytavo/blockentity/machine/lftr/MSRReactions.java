/*
 * Decay converts part of each decaying fuel into its product, scaled by tank volume. React heats a
 * tank's contents from the fuel in its mixture, driven by the partner tank's heat plus its own
 * base temperature. While doing so it converts fuel into byproducts in proportion to the heat
 * added. Only the first tank passed is written, so each element heats its own contents from its
 * partner's state.
 */
package com.cytavo.blockentity.machine.lftr;

import com.cytavo.inventory.fluid.LftrFluidData;
import com.cytavo.inventory.fluid.TaggedFluidStack;
import com.cytavo.inventory.fluid.TaggedFluidTank;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;

/** Decay and reaction math for molten salt reactor elements. */
public final class MSRReactions {
	private MSRReactions() {
	}

	public static void decay(TaggedFluidTank tank) {
		TaggedFluidStack stack = tank.contents();
		if (stack.isEmpty()) return;
		Map<String, Double> mixture = new LinkedHashMap<>(LftrFluidData.mixture(stack.data()));
		double buckets = (double)stack.amount() / 1000D;
		// The keys are iterated from a copy because add may insert a product key. A product added
		// this pass is not visited again in the same pass.
		for (String name : new ArrayList<>(mixture.keySet())) {
			double concentration = mixture.getOrDefault(name, 0D);
			MSRFuel fuel = MSRFuel.named(name);
			if (concentration <= 0 || fuel == null || fuel.decayProduct == null) continue;
			// For example, pa233 at concentration 1.0 in 1000 mB gives 0.03 × 1 × 1 × 0.05 =
			// 0.0015. That amount moves to u233, and pa233 is left at 0.9985.
			double converted = fuel.decayRate * concentration * buckets * 0.05D;
			add(mixture, fuel.decayProduct, converted);
			consume(mixture, name, concentration - converted);
		}
		tank.replace(stack.withData(LftrFluidData.withMixture(stack.data(), mixture)));
	}
	public static void react(TaggedFluidTank tank, TaggedFluidTank target, double ownBaseTemperature, double restriction, double targetRestriction, double distance, double multiplier) {
		if (distance <= 0) throw new IllegalArgumentException("LFTR reaction distance must be positive");
		TaggedFluidStack own = tank.contents();
		TaggedFluidStack other = target.contents();
		if (own.isEmpty()) return;
		CompoundTag data = own.data();
		double desiredHeat = 0;
		// The mean of the two volumes, in buckets.
		double buckets = other.amount() / 2000D + own.amount() / 2000D;
		multiplier *= 1 - Math.max(restriction, targetRestriction);
		// Distance 1 doubles the multiplier and distance 4 halves it. For example, a multiplier of
		// 2 with restrictions 0.25 and 0.5 at distance 1 becomes 2 × 0.5 / 0.5 = 2.
		multiplier /= distance / 2D;
		// With an empty partner, desiredHeat stays 0 and the heat only falls toward zero.
		if (!other.isEmpty()) {
			Map<String, Double> mixture = new LinkedHashMap<>(LftrFluidData.mixture(data));
			for (String name : new ArrayList<>(mixture.keySet())) {
				double concentration = mixture.getOrDefault(name, 0D);
				MSRFuel fuel = MSRFuel.named(name);
				if (concentration <= 0 || fuel == null) continue;
				double added = fuel.function(LftrFluidData.heat(other.data()) + ownBaseTemperature) * concentration * buckets * multiplier;
				desiredHeat += added;
				if (fuel.byproduct != null) {
					double converted = added / fuel.life;
					add(mixture, fuel.byproduct, converted);
					consume(mixture, name, concentration - converted);
				}
			}
			data = LftrFluidData.withMixture(data, mixture);
		}
		double heat = LftrFluidData.heat(data);
		double difference = desiredHeat - heat;
		// Heat moves toward the target by the fifth root of the gap. For example, a gap of 32
		// moves it by 2, and a gap of 100000 moves it by 10.
		heat += Math.pow(Math.abs(difference), 0.2D) * Math.signum(difference);
		tank.replace(own.withData(LftrFluidData.withHeat(data, heat)));
	}
	private static void add(Map<String, Double> mixture, String name, double amount) {
		mixture.put(name, mixture.getOrDefault(name, 0D) + amount);
	}
	private static void consume(Map<String, Double> mixture, String name, double remaining) {
		// Removes the entry at zero or below, so fully consumed fuel no longer appears in the
		// mixture.
		if (remaining <= 0) mixture.remove(name);
		else mixture.put(name, remaining);
	}
}
