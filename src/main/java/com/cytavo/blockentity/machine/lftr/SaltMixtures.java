/*
 * Tops up the desired isotope amounts in one salt tank from another tank of the same fluid kind.
 * Mixture amounts are treated as concentrations and scaled by the two tanks' volumes. Both
 * mixtures are adjusted as copies, and the tanks are rewritten only if at least one type moved.
 */
package com.cytavo.blockentity.machine.lftr;

import com.hbm.inventory.fluid.NTMFluidProperties;
import com.cytavo.inventory.fluid.LftrFluidData;
import com.cytavo.inventory.fluid.TaggedFluidStack;
import com.cytavo.inventory.fluid.TaggedFluidTank;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/** Moves the missing amounts of the desired mixture entries from one salt tank into another. */
final class SaltMixtures {
	private SaltMixtures() { }

	static boolean extract(
			TaggedFluidTank input, TaggedFluidTank salt, Map<String, Double> desired) {
		TaggedFluidStack primary = input.contents();
		TaggedFluidStack held = salt.contents();
		if (primary.isEmpty() || held.isEmpty() ||
				NTMFluidProperties.kindOf(primary.fluid()) != NTMFluidProperties.kindOf(held.fluid()))
			return false;

		CompoundTag sourceData = primary.data();
		CompoundTag targetData = held.data();
		Map<String, Double> source = new LinkedHashMap<>(LftrFluidData.mixture(sourceData));
		Map<String, Double> target = new LinkedHashMap<>(LftrFluidData.mixture(targetData));
		// ratio converts target units into source units: with 2000 mB of input and 1000 mB of salt
		// it is 2, so raising the target by 2 takes 1 from the source.
		double ratio = (double)primary.amount() / held.amount();
		boolean changed = false;

		Map<String, CompoundTag> sourceEntries = entries(sourceData);
		Map<String, CompoundTag> targetEntries = entries(targetData);
		for (Map.Entry<String, Double> wanted : desired.entrySet()) {
			String type = wanted.getKey();
			double available = source.getOrDefault(type, 0D);
			double current = target.getOrDefault(type, 0D);
			double missing = wanted.getValue() - current;
			// Types the source lacks, or that are already at or above the desired value, are
			// skipped.
			if (available <= 0D || missing <= 0D) continue;

			CompoundTag sourceEntry = sourceEntries.get(type);
			CompoundTag targetEntry = targetEntries.get(type);
			// An existing target entry must carry the same metadata apart from amount. A mismatch
			// returns false before anything is written, which discards changes already made for
			// earlier types.
			if (targetEntry != null) {
				CompoundTag sourceMetadata = sourceEntry.copy();
				CompoundTag targetMetadata = targetEntry.copy();
				sourceMetadata.remove("amount");
				targetMetadata.remove("amount");
				if (!sourceMetadata.equals(targetMetadata)) return false;
			}
			// With desired 3, current 1 and ratio 2, missing is 2 and taken is 1. If 0.5 is
			// available, only 0.5 moves and the target reaches 1 + 0.5*2 = 2; with 1 or more
			// available it reaches 3.
			double taken = missing / ratio;
			double actual = Math.min(available, taken);
			source.put(type, available - actual);
			target.put(type, available >= taken ? wanted.getValue() : current + actual * ratio);
			// A new type copies the source entry, so its metadata carries into the rebuilt list.
			if (!targetEntries.containsKey(type)) targetEntries.put(type, sourceEntries.get(type).copy());
			changed = true;
		}
		if (!changed) return false;

		ListTag mixture = new ListTag();
		target.forEach((type, amount) -> {
			CompoundTag entry = targetEntries.get(type).copy();
			entry.putDouble("amount", amount);
			mixture.add(entry);
		});
		// The rebuilt list holds every target type, in target-map order, with the updated amounts.
		targetData.put("itemMixture", mixture);
		input.replace(primary.withData(LftrFluidData.withMixture(sourceData, source)));
		salt.replace(held.withData(targetData));
		return true;
	}

	private static Map<String, CompoundTag> entries(CompoundTag data) {
		Map<String, CompoundTag> result = new LinkedHashMap<>();
		// A missing itemMixture list yields an empty map; an entry without a type throws.
		for (Tag raw : data.getList("itemMixture").orElseGet(ListTag::new)) {
			CompoundTag entry = (CompoundTag)raw;
			result.put(entry.getString("type").orElseThrow(), entry);
		}
		return result;
	}
}
