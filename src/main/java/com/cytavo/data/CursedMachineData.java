/*
 * Holds machine settings that data packs can override, for the IC10, barrel and zirnox groups,
 * each collected into GROUPS as its field is initialized. register() sets up a synced registry of
 * DataGroup entries and adds applyDataPack as a DataGroups addon. applyDataPack then overlays the
 * registry contents onto these groups' parameters. GROUPS must stay declared before the group
 * fields for that initialization to see it.
 */
package com.cytavo.data;

import com.hbm.data.DataGroup;
import com.hbm.data.DataGroups;
import com.hbm.registration.Registrar;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class CursedMachineData {
	public static final ResourceKey<Registry<DataGroup>> REGISTRY =
		ResourceKey.createRegistryKey(Identifier.parse("cytavo:machine_config"));
	private static final List<DataGroups.Group> GROUPS = new ArrayList<>();

	private static final DataGroups.Group IC10 = DataGroups.group(GROUPS,Identifier.parse("cytavo:ic10"));
	/**
	 * The register index limit is declared with integer, but the stack size limit below uses
	 * positive. A new limit should be checked against how each is built before copying one.
	 */
	public static final DataGroups.Param<Integer> IC10_MAX_REGISTER_INDEX = IC10.integer("max_register_index",64);
	public static final DataGroups.Param<Integer> IC10_MAX_STACK_SIZE = IC10.positive("max_stack_size",512);

	private static final DataGroups.Group BARRELS = DataGroups.group(GROUPS,Identifier.parse("cytavo:barrels"));
	public static final DataGroups.Param<Boolean> BARREL_SIDE_PORTS = BARRELS.bool("enable_side_ports",true);

	private static final DataGroups.Group ZIRNOX = DataGroups.group(GROUPS,Identifier.parse("cytavo:zirnox"));
	/**
	 * The default of false leaves the addon's zirnox enabled unless a data pack sets this flag.
	 */
	public static final DataGroups.Param<Boolean> DISABLE_ZIRNOX = ZIRNOX.bool("disable_addon_zirnox",false);

	private CursedMachineData() {
	}

	public static void register() {
		Registrar.registerSyncedDataPackRegistry(REGISTRY,DataGroup.CODEC);
		DataGroups.addon(CursedMachineData::applyDataPack);
	}

	/**
	 * Hands out a copy, so the live GROUPS list given to DataGroups.apply can't be changed from
	 * outside.
	 */
	public static List<DataGroups.Group> groups() {
		return List.copyOf(GROUPS);
	}

	public static void applyDataPack(RegistryAccess registries) {
		DataGroups.apply(registries,REGISTRY,GROUPS);
	}
}
