/*
 * Declares the add-on's synced datapack registry and one parameter group, realersim, whose
 * stream_count is read through streamCount(). register() registers the registry with
 * DataGroup.CODEC and hands GROUPS to DataGroups for applying loaded data.
 */
package com.cytavo.blockentity.machine.rbmk;

import com.hbm.data.DataGroup;
import com.hbm.data.DataGroups;
import com.hbm.registration.Registrar;

import java.util.ArrayList;
import java.util.List;

import lombok.experimental.UtilityClass;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Datapack-driven settings for the add-on's RBMK family. */
@UtilityClass
public final class CursedRBMKData {
	public static final ResourceKey<Registry<DataGroup>> REGISTRY = ResourceKey.createRegistryKey(Identifier.parse("cytavo:rbmk"));
	/**
	 * GROUPS must be declared before REALERSIM, because static fields initialise in order and
	 * group() receives the list.
	 */
	private static final List<DataGroups.Group> GROUPS = new ArrayList<>();
	private static final DataGroups.Group REALERSIM = DataGroups.group(GROUPS , Identifier.parse("cytavo:realersim"));
	// Number of rays a realer-sim rod spawns per flux spread.
	private static final DataGroups.Param<Integer> STREAM_COUNT = REALERSIM.bounded("stream_count", 6, 1, 24);
	/**
	 * Returns the current value, declared with default 6 and bounds 1..24.
	 */
	public static int streamCount() { return STREAM_COUNT.get(); }
	/**
	 * Returns an immutable copy, so callers cannot alter the group list.
	 */
	public static List<DataGroups.Group> groups() { return List.copyOf(GROUPS); }
	public static void register() {
		Registrar.registerSyncedDataPackRegistry(REGISTRY, DataGroup.CODEC);
		DataGroups.addon(registries -> DataGroups.apply(registries, REGISTRY, GROUPS));
	}
}
