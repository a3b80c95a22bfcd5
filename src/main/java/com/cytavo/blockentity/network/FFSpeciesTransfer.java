/*
 * Moves one species entry from a source tank's mixture data into a destination tank holding the
 * same fluid, without changing either tank's volume. The entry is rescaled by the volume ratio and
 * merged with a matching destination entry. It is then removed from the source, and both tanks are
 * replaced with their updated stacks.
 */
package com.cytavo.blockentity.network;

import com.cytavo.inventory.fluid.LftrFluidData;
import com.cytavo.inventory.fluid.TaggedFluidStack;
import com.cytavo.inventory.fluid.TaggedFluidTank;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

final class FFSpeciesTransfer {
	private FFSpeciesTransfer() {
	}

	static boolean move(TaggedFluidTank source, TaggedFluidTank destination, String species) {
		TaggedFluidStack sourceStack = source.contents();
		TaggedFluidStack destinationStack = destination.contents();
		// The same tank, an empty tank or a fluid mismatch leaves both tanks untouched and returns
		// false.
		if (source == destination || sourceStack.isEmpty() || destinationStack.isEmpty()
				|| sourceStack.fluid() != destinationStack.fluid())
			return false;
		CompoundTag sourceData = sourceStack.data();
		CompoundTag destinationData = destinationStack.data();
		CompoundTag incoming = entry(sourceData, species);
		if (incoming == null)
			return false;
		CompoundTag existing = entry(destinationData, species);
		// To merge, the entries must agree on every field except amount, or nothing moves.
		CompoundTag incomingType = incoming.copy();
		incomingType.remove("amount");
		if (existing != null) {
			CompoundTag existingType = existing.copy();
			existingType.remove("amount");
			if (!incomingType.equals(existingType))
				return false;
		}
		double incomingAmount = incoming.getDouble("amount").orElseThrow();
		// rescale the species amount from the source volume to the destination volume
		double transferredUnits = incomingAmount * sourceStack.amount() / destinationStack.amount();
		// Example: amount 2.0 moved from 1,000 source units into 4,000 destination units gives
		// 0.5, which is added to any existing amount.
		double canonicalAmount = existing == null ? 0D : existing.getDouble("amount").orElseThrow();
		// A sum that overflows to infinity or becomes NaN throws instead of being stored.
		if (!Double.isFinite(transferredUnits + canonicalAmount))
			throw new IllegalArgumentException("FF species transfer overflow");
		ListTag removed = new ListTag();
		// Every source entry of this species is dropped, not just the one that was read.
		for (Tag tag : sourceData.getList("itemMixture").orElseThrow()) {
			CompoundTag component = (CompoundTag)tag;
			if (!component.getStringOr("type", "").equals(species))
				removed.add(tag.copy());
		}
		sourceData.put("itemMixture", removed);
		ListTag added = new ListTag();
		// The destination list is rebuilt without this species, and the merged entry is appended
		// once, so duplicates collapse into a single entry.
		for (Tag tag : destinationData.getList("itemMixture").orElseGet(ListTag::new)) {
			CompoundTag component = (CompoundTag)tag;
			if (!component.getStringOr("type", "").equals(species))
				added.add(tag.copy());
		}
		CompoundTag transferred = incoming.copy();
		transferred.putDouble("amount", canonicalAmount + transferredUnits);
		added.add(transferred);
		destinationData.put("itemMixture", added);
		// The tanks are replaced only after both lists are built, so a false return or a throw
		// leaves them unchanged.
		source.replace(sourceStack.withData(sourceData));
		destination.replace(destinationStack.withData(destinationData));
		return true;
	}

	private static CompoundTag entry(CompoundTag data, String species) {
		// LftrFluidData.mixture is called on the data before the search, which returns the first
		// entry whose type equals species, or null.
		LftrFluidData.mixture(data);
		for (Tag tag : data.getList("itemMixture").orElseGet(ListTag::new)) {
			CompoundTag component = (CompoundTag)tag;
			if (component.getStringOr("type", "").equals(species))
				return component;
		}
		return null;
	}
}
