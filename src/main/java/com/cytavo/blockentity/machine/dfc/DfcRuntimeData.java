/*
 * Declares DFC tuning parameters in data groups and ties them to a synced data pack registry, so
 * values such as component range come from data packs. `register` adds the content recipe
 * condition, the registry and an addon hook that calls `apply` to load the groups.
 */
package com.cytavo.blockentity.machine.dfc;

import com.hbm.data.DataGroup;
import com.hbm.data.DataGroups;
import com.hbm.registration.Registrar;
import com.cytavo.data.CursedRecipeConditions;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/// Hosts the DFC runtime data groups, loaded from a synced data pack registry.
public final class DfcRuntimeData{
	public static final ResourceKey<Registry<DataGroup>> REGISTRY =
			ResourceKey.createRegistryKey(Identifier.parse("cytavo:dfc_runtime"));
	/**
	 * Must stay above `COMPONENTS`; static fields initialize in order, so otherwise a null list
	 * would be passed.
	 */
	private static final List<DataGroups.Group> GROUPS = new ArrayList<>();
	private static final DataGroups.Group COMPONENTS = DataGroups.group(GROUPS, Identifier.parse("cytavo:components"));
	public static boolean enabled(){
		return DfcContentConfig.enabled();
	}
	/**
	 * Maximum beam and core lookup distance in blocks, 50 by default and required to be positive.
	 */
	public static final DataGroups.Param<Integer> COMPONENT_RANGE = COMPONENTS.positive("range", 50);

	private DfcRuntimeData(){}

	public static List<DataGroups.Group> groups(){
		// Returns an unmodifiable copy so callers cannot alter the group list.
		return List.copyOf(GROUPS);
	}

	public static void register(){
		CursedRecipeConditions.add("cytavo_dfc", DfcContentConfig::enabled);
		Registrar.registerSyncedDataPackRegistry(REGISTRY, DataGroup.CODEC);
		DataGroups.addon(DfcRuntimeData::apply);
	}

	public static void apply(RegistryAccess registries){
		DataGroups.apply(registries, REGISTRY, GROUPS);
	}
}
