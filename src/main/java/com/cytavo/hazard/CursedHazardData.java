package com.cytavo.hazard;

import com.hbm.data.DataGroup;
import com.hbm.data.DataGroups;
import com.hbm.registration.Registrar;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Data-pack configurable hazard switches. */
public final class CursedHazardData {

	public static final ResourceKey<Registry<DataGroup>> REGISTRY = ResourceKey.createRegistryKey(
			Identifier.parse("cytavo:hazard_config")
	);

	private static final List<DataGroups.Group> GROUPS = new ArrayList<>();
	/**
	 * Parameters declared on HAZARDS belong to this group, and GROUPS is the list the data pack is
	 * applied to.
	 */
	private static final DataGroups.Group HAZARDS = DataGroups.group(GROUPS, Identifier.parse("cytavo:classification"));

	/** Whether radiation profiles replace radiation entries with classified spectra. */
	public static final DataGroups.Param<Boolean> ENABLE_CLASSIFICATION = HAZARDS.bool("enable_rad_classification", true);
	public static final DataGroups.Param<Boolean> ENABLE_RADON = HAZARDS.bool("enable_radon", true);
	/** Whether profiles add their contaminating entries; off by default. */
	public static final DataGroups.Param<Boolean> ENABLE_CONTAMINATION_ON_GROUND = HAZARDS.bool("enable_contamination_on_ground", false);

	private CursedHazardData() {}

	public static void register() {
		// The hazard config registry is synced from the data pack to clients.
		Registrar.registerSyncedDataPackRegistry(REGISTRY, DataGroup.CODEC);
		DataGroups.addon(CursedHazardData::applyDataPack);
	}

	/** A copy of the declared groups. */
	public static List<DataGroups.Group> groups() {
		// Returns an unmodifiable copy, so callers cannot add to GROUPS.
		return List.copyOf(GROUPS);
	}

	/** Applies the loaded pack to the declared parameters. */
	public static void applyDataPack(RegistryAccess registries) {
		DataGroups.apply(registries, REGISTRY, GROUPS);
	}

	/**
	 * Returns {@code value} when classification is enabled, otherwise 1.
	 */
	public static double accountConfig(double value) {
		// With classification off, every value collapses to 1. For example, accountConfig(0.3)
		// returns 1.
		return ENABLE_CLASSIFICATION.get() ? value : 1;
	}
}
