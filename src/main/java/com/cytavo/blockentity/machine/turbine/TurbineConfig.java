/*
 * Declares the rotor parameter group of a synced data-pack registry and exposes typed getters over
 * it. Each parameter has a default: governed true, 60 governed rps, optimal blade length 5 and
 * surge multiplier 1. register() registers the synced registry with the DataGroup codec and adds
 * an addon that passes the loaded registries and GROUPS to DataGroups.apply.
 */
package com.cytavo.blockentity.machine.turbine;

import com.hbm.data.DataGroup;
import com.hbm.data.DataGroups;
import com.hbm.registration.Registrar;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Data-pack configuration for modular turbines. */
public final class TurbineConfig {
	public static final ResourceKey<Registry<DataGroup>> REGISTRY = ResourceKey.createRegistryKey(
			Identifier.parse("cytavo:modular_turbine"));
	/**
	 * ROTOR passes this list to DataGroups.group, so it must be declared above ROTOR: static
	 * fields initialize top to bottom, and a list declared later would still be null.
	 */
	private static final List<DataGroups.Group> GROUPS = new ArrayList<>();

	private static final DataGroups.Group ROTOR = DataGroups.group(GROUPS, Identifier.parse("cytavo:rotor"));
	private static final DataGroups.Param<Boolean> GOVERNED = ROTOR.bool("governed", true);
	private static final DataGroups.Param<Double> GOVERNED_RPS = ROTOR.real("governed_rps", 60D);
	private static final DataGroups.Param<Integer> OPTIMAL_LENGTH = ROTOR.positive("optimal_blade_length", 5);
	private static final DataGroups.Param<Double> SURGE = ROTOR.real("surge_turbulence_multiplier", 1D);

	private TurbineConfig() { }

	public static boolean governed() { return GOVERNED.get(); }
	public static double governedRps() { return GOVERNED_RPS.get(); }
	public static int optimalLength() { return OPTIMAL_LENGTH.get(); }
	public static double surgeMultiplier() { return SURGE.get(); }
	/**
	 * Returns an unmodifiable copy, so callers cannot add or remove groups.
	 */
	public static List<DataGroups.Group> groups() { return List.copyOf(GROUPS); }

	public static void register() {
		Registrar.registerSyncedDataPackRegistry(REGISTRY, DataGroup.CODEC);
		DataGroups.addon(registries -> DataGroups.apply(registries, REGISTRY, GROUPS));
	}
}
