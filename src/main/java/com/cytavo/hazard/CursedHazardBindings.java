/*
 * Rebuilds the item and tag hazard tables from the radiation profile registry. apply refreshes the
 * data-pack switches, then runs a first pass that adds contaminating entries to existing entries
 * only. It then snapshots the base tags and runs a second pass, in which each profile claims its
 * targets and replaces or enriches their entries through applyProfile. Each change builds a new
 * HazardData through copy or replace rather than editing the old one. Callers can also queue
 * Transform callbacks, which transform runs in the order they were added.
 */
package com.cytavo.hazard;

import com.hbm.hazard.HazardAssignment;
import com.hbm.hazard.HazardData;
import com.hbm.hazard.HazardEntry;
import com.hbm.hazard.HazardRegistry;
import com.hbm.hazard.HazardSystem;
import com.hbm.hazard.type.HazardKind;
import com.hbm.hazard.type.HazardTypeHydroactive;
import com.hbm.hazard.type.HazardTypeRadiation;
import com.hbm.registration.Registrar;
import com.cytavo.hazard.modifier.NBTModifier;
import com.cytavo.hazard.type.CursedRadiationHazard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

/**
 * Applies radiation profiles and registered transforms to the item and tag hazard tables.
 */
public final class CursedHazardBindings {

	/**
	 * Callback that may edit both hazard maps in place.
	 */
	@FunctionalInterface public interface Transform {
		void apply(RegistryAccess registries, Map<Item, HazardData> items, Map<TagKey<Item>, HazardData> tags);
	}

	private static final List<Transform> TRANSFORMS = new ArrayList<>();

	private CursedHazardBindings() {}

	/**
	 * Registrar.assertOpen is called before the callback is stored.
	 */
	public static void add(Transform transform) {
		Registrar.assertOpen("CursedHazardBindings.add");
		TRANSFORMS.add(transform);
	}

	public static void transform(RegistryAccess registries, Map<Item, HazardData> items, Map<TagKey<Item>, HazardData> tags) {
		for (Transform transform : TRANSFORMS) transform.apply(registries, items, tags);
	}

	/** Targeted replacement: untouched entries keep their shared references. */
	public static void apply(
			RegistryAccess registries,
			Map<Item, HazardData> items,
			Map<TagKey<Item>, HazardData> tags
	) {
		// The switches are refreshed first, because active, addContaminating and applyProfile all
		// read them.
		CursedHazardData.applyDataPack(registries);
		List<Holder.Reference<CursedRadiationProfile>> profiles = registries
				.lookupOrThrow(CursedRadiationProfile.REGISTRY).listElements().toList();
		for (Holder.Reference<CursedRadiationProfile> holder : profiles) {
			CursedRadiationProfile profile = holder.value();
			// computeIfPresent only touches entries that already exist, so this pass never creates
			// a table entry.
			profile.targets().unwrap()
					.ifLeft(tag -> tags.computeIfPresent(tag, (key, data) -> addContaminating(data, profile)))
					.ifRight(holders -> {
						for (Holder<Item> candidate : holders)
							items.computeIfPresent(candidate.value(), (item, data) -> addContaminating(data, profile));
					});
		}
		// Snapshot the base tags before an overlapping profile can replace them.
		Map<TagKey<Item>, HazardData> baseTags = new HashMap<>();
		for (Holder.Reference<CursedRadiationProfile> holder : profiles) {
			// This runs after the contaminating pass, so the snapshot includes those entries. A
			// base tag that is absent is stored as null.
			holder.value().baseTag().ifPresent(tag -> baseTags.put(tag, tags.get(tag)));
		}

		Map<TagKey<Item>, Identifier> claimedTags = new HashMap<>();
		Map<Item, Identifier> claimedItems = new HashMap<>();
		for (Holder.Reference<CursedRadiationProfile> holder : profiles) {
			CursedRadiationProfile profile = holder.value();
			Identifier id = holder.key().identifier();
			profile.targets().unwrap()
					.ifLeft(tag -> {
						// The claim happens before the active check, so an inactive profile still
						// reserves its targets.
						claim(claimedTags, tag, id);
						tags.compute(tag, (key, data) -> {
							if (!active(profile)) return data;
							HazardData base = data;
							if (base == null) {
								// A new tag falls back to the snapshot of the profile's base tag,
								// and then to an empty entry with mutex 1.
								base = profile.baseTag().map(baseTags::get).orElse(null);
							}
							if (base == null) base = new HazardData().setMutex(1);
							return applyProfile(base, profile);
						});
					})
					.ifRight(holders -> {
						for (Holder<Item> candidate : holders) {
							claim(claimedItems, candidate.value(), id);
							// If the item has no entry and the profile changes nothing,
							// applyProfile returns null and compute leaves the item unmapped.
							items.compute(candidate.value(), (item, data) -> applyProfile(data, profile));
						}
					});
		}
	}

	private static <T> void claim(Map<T, Identifier> claimed, T target, Identifier id) {
		// Tags and items are tracked in separate maps, so they never clash. A second profile
		// naming the same target throws and aborts the pass.
		Identifier previous = claimed.putIfAbsent(target, id);
		if (previous != null) throw new IllegalStateException("Duplicate Cursed hazard target " + target + " in " + previous + " and " + id);
	}

	/** A profile is active if it classifies radiation or adds ordinary entries. */
	private static boolean active(CursedRadiationProfile profile) {
		// && binds tighter than ||, so a profile is active when classification is on and radiation
		// is present, or when it has any non-contaminating addition.
		return CursedHazardData.ENABLE_CLASSIFICATION.get() && profile.radiation().isPresent()
				|| profile.additions().stream().anyMatch(CursedHazardBindings::ordinaryAddition);
	}

	private static boolean ordinaryAddition(HazardAssignment.Entry entry) {
		return entry.type() != CursedHazards.CONTAMINATING;
	}

	/** Adds the profile's contaminating entries when contamination on ground is enabled. */
	private static HazardData addContaminating(HazardData original, CursedRadiationProfile profile) {
		// Returns the same reference when there is nothing to add, so shared HazardData stays
		// shared.
		if (original == null || !CursedHazardData.ENABLE_CONTAMINATION_ON_GROUND.get()
				|| profile.additions().stream().allMatch(CursedHazardBindings::ordinaryAddition)) {
			return original;
		}
		HazardData result = copy(original);
		for (HazardAssignment.Entry entry : profile.additions()) {
			if (!ordinaryAddition(entry)) result.addEntry(entry.type(), entry.level());
		}
		return result;
	}

	/** Classification is the replacement unit; otherwise the additions are an ordinary enrichment. */
	public static HazardData applyProfile(HazardData original, CursedRadiationProfile profile) {
		boolean classify = CursedHazardData.ENABLE_CLASSIFICATION.get() && profile.radiation().isPresent();
		// Example: with classification off and only contaminating additions, the original comes
		// back unchanged.
		if (!classify && profile.additions().stream().noneMatch(CursedHazardBindings::ordinaryAddition)) {
			return original;
		}
		// Classification builds a fresh object from the spectrum, and otherwise a copy is
		// enriched, so original is never mutated.
		HazardData result = classify
				? replace(original, profile.radiation().orElseThrow())
				: copy(original);
		for (HazardAssignment.Entry entry : profile.additions()) {
			if (ordinaryAddition(entry)) result.addEntry(entry.type(), entry.level());
		}
		// A profile mutex overrides the one taken from the original.
		profile.mutex().ifPresent(result::setMutex);
		return result;
	}

	/** Strips hydroactive entries from both shared hazard tables. */
	public static void removeLegacyHydroactive() {
		// Edits HazardSystem's maps directly, replacing only the entries that held hydroactive
		// types.
		HazardSystem.itemMap.replaceAll((item, data) -> removeHydroactive(data));
		HazardSystem.tagMap.replaceAll((tag, data) -> removeHydroactive(data));
	}

	private static HazardData removeHydroactive(HazardData original) {
		// Keeps the original reference when there is nothing to strip.
		if (original.entries.stream().noneMatch(entry -> entry.type instanceof HazardTypeHydroactive)) return original;
		HazardData copy = copy(original);
		copy.entries.removeIf(entry -> entry.type instanceof HazardTypeHydroactive);
		return copy;
	}

	private static HazardData copy(HazardData original) {
		HazardData result = new HazardData();
		// A null original yields an empty HazardData. Entries are cloned rather than shared.
		if (original != null) {
			result.setMutex(original.getMutex()).setPriority(original.priority);
			for (HazardEntry entry : original.entries) result.addEntry(entry.clone());
		}
		return result;
	}

	/** Priority, mutex and other entries survive; the first radiation entry is replaced by the spectrum. */
	public static HazardData replace(HazardData original, RadiationSpectrum spectrum) {
		HazardData result = new HazardData();
		if (original != null) {
			result.setMutex(original.getMutex()).setPriority(original.priority);
			boolean removed = false;
			// Example: entries [radiation 5, radiation 2, other] become [radiation 2, other]
			// before the spectrum is added.
			for (HazardEntry entry : original.entries) {
				if (!removed && entry.type instanceof HazardTypeRadiation) {
					removed = true; // only the first radiation entry is dropped
					continue;
				}
				result.addEntry(entry.clone());
			}
		}

		// Components at or below zero add nothing. Activation goes into the ordinary radiation
		// type.
		add(result, CursedRadiationHazard.ALPHA, spectrum.alpha(), NBTModifier.NBTKey.ALPHA);
		add(result, CursedRadiationHazard.BETA, spectrum.beta(), NBTModifier.NBTKey.BETA);
		add(result, CursedRadiationHazard.GAMMA, spectrum.gamma(), NBTModifier.NBTKey.GAMMA);
		add(result, CursedRadiationHazard.NEUTRONS, spectrum.neutrons(), NBTModifier.NBTKey.NEUTRONS);
		add(result, CursedRadiationHazard.XRAY, spectrum.xray(), NBTModifier.NBTKey.XRAY);
		add(result, CursedRadiationHazard.RADON, spectrum.radon(), NBTModifier.NBTKey.RADON);
		add(result, HazardRegistry.RADIATION, spectrum.activation(), NBTModifier.NBTKey.ACTIVATION);
		return result;
	}

	private static void add(HazardData data, HazardKind type, double value, NBTModifier.NBTKey key) {
		// Each entry gets an NBTModifier keyed by its own component.
		if (value > 0) data.addEntry(new HazardEntry(type, value).addMod(new NBTModifier(key)));
	}
}
