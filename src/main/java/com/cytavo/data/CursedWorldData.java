/*
 * Declares meteor settings that data packs can override, grouped under "cytavo:meteors" and
 * collected into GROUPS in field order. register() creates a synced DataGroup registry and adds
 * applyDataPack as a DataGroups addon, which copies that registry's values onto these parameters.
 * GROUPS has to precede the group field in the source, or it is still null when the group is
 * built.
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

public final class CursedWorldData {
	public static final ResourceKey<Registry<DataGroup>> REGISTRY =
		ResourceKey.createRegistryKey(Identifier.parse("cytavo:world_config"));
	private static final List<DataGroups.Group> GROUPS = new ArrayList<>();

	private static final DataGroups.Group METEORS = DataGroups.group(GROUPS,Identifier.parse("cytavo:meteors"));
	/**
	 * 30*60 gives 1800 seconds, which is thirty minutes.
	 */
	public static final DataGroups.Param<Integer> DIVERTER_MIN_ALIVE_SECONDS = METEORS.integer("diverter_min_alive_seconds",30*60);
	public static final DataGroups.Param<Integer> DIVERTER_RADIUS_CHUNKS = METEORS.integer("diverter_radius_chunks",3);
	/**
	 * Defaults to true.
	 */
	public static final DataGroups.Param<Boolean> CRATERS = METEORS.bool("craters",true);

	private CursedWorldData() {
	}

	public static void register() {
		Registrar.registerSyncedDataPackRegistry(REGISTRY,DataGroup.CODEC);
		DataGroups.addon(CursedWorldData::applyDataPack);
	}

	public static List<DataGroups.Group> groups() {
		return List.copyOf(GROUPS);
	}

	public static void applyDataPack(RegistryAccess registries) {
		DataGroups.apply(registries,REGISTRY,GROUPS);
	}
}
