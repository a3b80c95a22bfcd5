/*
 * Stores a named mixture list and a heat value inside a fluid stack's custom-data tag, and blends
 * them when parcels meet. The private entries parser reads the list and throws on malformed data,
 * so bad tags surface as exceptions while plain mismatches return false or zero. mixForFill merges
 * an offered parcel into a tank's stack. exchange gives two tanks the same volume-weighted list
 * and moves part of their heat gap, and moveAfterExchange then moves volume only between tanks
 * whose lists are identical.
 */
package com.cytavo.inventory.fluid;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/// Reads and writes LFTR fluid mixtures through the named `itemMixture` and `heat` data keys.
public final class LftrFluidData {
	private static final String MIXTURE = "itemMixture";
	private static final String HEAT = "heat";

	private LftrFluidData() { }

	/**
	 * A missing key reads as 0, a non-numeric value fails orElseThrow, and NaN or infinity throws.
	 */
	public static double heat(CompoundTag data) {
		if (!data.contains(HEAT))
			return 0;
		double heat = data.getDouble(HEAT).orElseThrow();
		if (!Double.isFinite(heat))
			throw new IllegalArgumentException("Non-finite LFTR heat " + heat);
		return heat;
	}

	/**
	 * Returns amounts in list order as a read-only map, which is empty when the list is absent.
	 */
	public static Map<String, Double> mixture(CompoundTag data) {
		Map<String, Double> mixture = new LinkedHashMap<>();
		entries(data).forEach((name, entry) -> mixture.put(name, entry.getDouble("amount").orElseThrow()));
		return Collections.unmodifiableMap(mixture);
	}

	/**
	 * Heat is checked before any entry, and an empty name or non-finite amount throws. Map keys
	 * are unique, so no duplicate check is needed here.
	 */
	public static CompoundTag create(Map<String, Double> mixture, double heat) {
		if (!Double.isFinite(heat))
			throw new IllegalArgumentException("Non-finite LFTR heat " + heat);
		CompoundTag data = new CompoundTag();
		ListTag list = new ListTag();
		mixture.forEach((name, amount) -> {
			if (name.isEmpty() || !Double.isFinite(amount))
				throw new IllegalArgumentException("Invalid LFTR mixture entry " + name + "=" + amount);
			CompoundTag entry = new CompoundTag();
			entry.putString("type", name);
			entry.putDouble("amount", amount);
			list.add(entry);
		});
		data.put(MIXTURE, list);
		data.putDouble(HEAT, heat);
		return data;
	}

	/**
	 * Works on a copy and never reads the mixture.
	 */
	public static CompoundTag withHeat(CompoundTag original, double heat) {
		if (!Double.isFinite(heat))
			throw new IllegalArgumentException("Non-finite LFTR heat " + heat);
		CompoundTag result = original.copy();
		result.putDouble(HEAT, heat);
		return result;
	}

	/**
	 * A name that is already present keeps its extra fields, with type and amount overwritten.
	 * Names missing from the new map drop out, and a malformed old list throws even though it is
	 * being replaced.
	 */
	public static CompoundTag withMixture(CompoundTag original, Map<String, Double> mixture) {
		Map<String, CompoundTag> previous = entries(original);
		ListTag list = new ListTag();
		mixture.forEach((name, amount) -> {
			if (name.isEmpty() || !Double.isFinite(amount))
				throw new IllegalArgumentException("Invalid LFTR mixture entry " + name + "=" + amount);
			CompoundTag entry = previous.containsKey(name) ? previous.get(name).copy() : new CompoundTag();
			entry.putString("type", name);
			entry.putDouble("amount", amount);
			list.add(entry);
		});
		CompoundTag result = original.copy();
		result.put(MIXTURE, list);
		return result;
	}

	/**
	 * Fluid, non-custom components and all data outside mixture and heat must match. Every name
	 * found in both lists must also carry the same fields apart from amount, while names on one
	 * side only are allowed.
	 */
	public static boolean compatible(TaggedFluidStack first, TaggedFluidStack second) {
		if (first.fluid() != second.fluid() || !first.sameOtherComponents(second))
			return false;
		CompoundTag a = first.data();
		CompoundTag b = second.data();
		if (!sameUnknownData(a, b))
			return false;
		Map<String, CompoundTag> ae = entries(a);
		Map<String, CompoundTag> be = entries(b);
		for (Map.Entry<String, CompoundTag> entry : ae.entrySet()) {
			CompoundTag other = be.get(entry.getKey());
			if (other != null && !sameComponentData(entry.getValue(), other))
				return false;
		}
		// These calls only validate: a non-finite heat throws rather than counting as
		// incompatible.
		heat(a);
		heat(b);
		return true;
	}

	/**
	 * The current stack must be non-empty, because an empty one has the empty fluid and fails
	 * compatible against any positive offer.
	 */
	public static TaggedFluidStack mixForFill(TaggedFluidStack current, TaggedFluidStack offered, int accepted) {
		if (accepted <= 0 || !compatible(current, offered))
			throw new IllegalArgumentException("Incompatible LFTR fill");
		if (accepted > offered.amount())
			throw new IllegalArgumentException("LFTR accepted parcel exceeds offer");
		CompoundTag data = current.data();
		Map<String, CompoundTag> aEntries = entries(offered.data());
		Map<String, CompoundTag> bEntries = entries(data);
		ListTag mixed = new ListTag();
		// Summing as a double avoids int overflow. Amounts become volume-weighted: current 1000
		// with A=1.0 plus 500 accepted with A=0.4 and B=0.6 gives A=(0.4*500+1.0*1000)/1500=0.8
		// and B=0.6*500/1500=0.2.
		double total = accepted + (double)current.amount();
		for (Map.Entry<String, CompoundTag> entry : aEntries.entrySet()) {
			CompoundTag result = entry.getValue().copy();
			// remove leaves only the names the offer lacked for the second loop, which scales them
			// by the current share alone.
			CompoundTag other = bEntries.remove(entry.getKey());
			double amount = result.getDouble("amount").orElseThrow() * accepted / total;
			if (other != null)
				amount += other.getDouble("amount").orElseThrow() * (double)current.amount() / total;
			result.putDouble("amount", amount);
			mixed.add(result);
		}
		for (Map.Entry<String, CompoundTag> entry : bEntries.entrySet()) {
			CompoundTag result = entry.getValue().copy();
			result.putDouble("amount", result.getDouble("amount").orElseThrow() * current.amount() / total);
			mixed.add(result);
		}
		data.put(MIXTURE, mixed);
		// Heat moves halfway toward the offer whatever the volumes, so heats of 100 and 300 give
		// 200.
		data.putDouble(HEAT, heat(data) + (heat(offered.data()) - heat(data)) / 2.0);
		return current.withData(data).withAmount(current.amount() + accepted);
	}

	/**
	 * Amounts stay as they are, and only mixture and heat change. False means the exchange does
	 * not apply, and with execute false nothing is written.
	 */
	public static boolean exchange(TaggedFluidTank first, TaggedFluidTank second, int divisor, boolean execute) {
		if (divisor <= 0)
			throw new IllegalArgumentException("LFTR exchange divisor must be positive");
		if (first == second)
			return false;
		TaggedFluidStack a = first.contents();
		TaggedFluidStack b = second.contents();
		if (a.isEmpty() || b.isEmpty() || a.fluid() != b.fluid() || !a.sameOtherComponents(b))
			return false;
		CompoundTag aData = a.data();
		CompoundTag bData = b.data();
		if (!sameUnknownData(aData, bData))
			return false;
		Map<String, CompoundTag> aEntries = entries(aData);
		Map<String, CompoundTag> bEntries = entries(bData);
		Map<String, CompoundTag> combined = new LinkedHashMap<>();
		double total = a.amount() + (double)b.amount();
		for (Map.Entry<String, CompoundTag> entry : aEntries.entrySet()) {
			CompoundTag result = entry.getValue().copy();
			CompoundTag other = bEntries.get(entry.getKey());
			// Nothing has been written yet, so this early return leaves both tanks untouched.
			if (other != null && !sameComponentData(result, other))
				return false;
			double amount = result.getDouble("amount").orElseThrow() * a.amount() / total;
			if (other != null)
				amount += other.getDouble("amount").orElseThrow() * b.amount() / total;
			result.putDouble("amount", amount);
			combined.put(entry.getKey(), result);
		}
		for (Map.Entry<String, CompoundTag> entry : bEntries.entrySet()) {
			if (combined.containsKey(entry.getKey()))
				continue;
			CompoundTag result = entry.getValue().copy();
			result.putDouble("amount", result.getDouble("amount").orElseThrow() * b.amount() / total);
			combined.put(entry.getKey(), result);
		}
		ListTag combinedList = new ListTag();
		combined.values().forEach(combinedList::add);
		double aHeat = heat(aData);
		double bHeat = heat(bData);
		// A divisor of 1 brings both to the midpoint. With a=400, b=100 and divisor 3, the
		// transfer is (400-100)/6=50, leaving 350 and 150.
		double transferredHeat = (aHeat - bHeat) / (divisor * 2.0);
		aData.put(MIXTURE, combinedList);
		// b gets its own copy of the list, so the two tags share no ListTag.
		bData.put(MIXTURE, combinedList.copy());
		aData.putDouble(HEAT, aHeat - transferredHeat);
		bData.putDouble(HEAT, bHeat + transferredHeat);
		if (execute) {
			first.replace(a.withData(aData));
			second.replace(b.withData(bData));
		}
		return true;
	}

	/**
	 * Heat may differ and the target keeps its own. The result is the accepted amount, also when
	 * only simulating.
	 */
	public static int moveAfterExchange(TaggedFluidTank source, TaggedFluidTank target, int maximum, boolean execute) {
		if (source == target || !target.canFill())
			return 0;
		TaggedFluidStack offered = source.drain(maximum, false);
		TaggedFluidStack receiving = target.contents();
		if (offered.isEmpty() || !target.accepts(offered.fluid()))
			return 0;
		if (receiving.isEmpty())
			return TaggedFluidTransfer.move(source, target, maximum, execute);
		if (offered.fluid() != receiving.fluid() || !offered.sameOtherComponents(receiving))
			return 0;
		CompoundTag offeredData = offered.data();
		CompoundTag receivingData = receiving.data();
		if (!sameUnknownData(offeredData, receivingData) || !entries(offeredData).equals(entries(receivingData)))
			return 0;
		heat(offeredData);
		heat(receivingData);
		// For example, a tank of capacity 4000 holding 3500 with 1000 offered accepts 500.
		int accepted = Math.min(offered.amount(), target.capacity() - receiving.amount());
		if (execute && accepted > 0) {
			// The target is grown before the source is drained by the same count.
			target.replace(receiving.withAmount(receiving.amount() + accepted));
			source.drain(accepted, true);
		}
		return accepted;
	}

	/**
	 * Compares copies with mixture and heat removed, so neither input changes.
	 */
	private static boolean sameUnknownData(CompoundTag a, CompoundTag b) {
		CompoundTag aOther = a.copy();
		CompoundTag bOther = b.copy();
		aOther.remove(MIXTURE);
		aOther.remove(HEAT);
		bOther.remove(MIXTURE);
		bOther.remove(HEAT);
		return aOther.equals(bOther);
	}

	private static boolean sameComponentData(CompoundTag a, CompoundTag b) {
		CompoundTag aOther = a.copy();
		CompoundTag bOther = b.copy();
		aOther.remove("amount");
		bOther.remove("amount");
		return aOther.equals(bOther);
	}

	/**
	 * Builds entries keyed by type in list order. Throws if the key holds no list, or an element
	 * is not a compound, lacks type or amount, has an empty name or a non-finite amount, or
	 * repeats a name, which putIfAbsent detects while inserting.
	 */
	private static Map<String, CompoundTag> entries(CompoundTag data) {
		Map<String, CompoundTag> entries = new LinkedHashMap<>();
		if (!data.contains(MIXTURE))
			return entries;
		for (Tag tag : data.getList(MIXTURE).orElseThrow()) {
			if (!(tag instanceof CompoundTag entry))
				throw new IllegalArgumentException("LFTR mixture entry must be a compound");
			String name = entry.getString("type").orElseThrow();
			double amount = entry.getDouble("amount").orElseThrow();
			if (name.isEmpty() || !Double.isFinite(amount) || entries.putIfAbsent(name, entry) != null)
				throw new IllegalArgumentException("Invalid or duplicate LFTR mixture entry " + name);
		}
		return entries;
	}
}
