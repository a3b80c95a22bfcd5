/*
 * Declares data-pack parameters for fuel life, emission and reactivity, defaulting to each fuel
 * definition's own values, in a synced registry of data groups. When data packs apply, every value
 * is validated first and then passed to the single item tracked for its definition. Each
 * definition with positive life must have its item tracked before applyDataPack runs, because the
 * final step looks the item up without a null check.
 */
package com.cytavo.blockentity.machine.pwr;

import com.hbm.data.DataGroup;
import com.hbm.data.DataGroups;
import com.hbm.registration.Registrar;
import com.cytavo.items.machine.CytavoFuelDefinition;
import com.cytavo.items.machine.CytavoFuelItem;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/// Fuel tuning loaded through HBM data-pack groups.
public final class PWRTuning {
	public static final ResourceKey<Registry<DataGroup>> REGISTRY = ResourceKey.createRegistryKey(
			Identifier.parse("cytavo:pwr_config"));
	private record Parameters(DataGroups.Param<Double> life,DataGroups.Param<Double> emission,
							  DataGroups.Param<Double> reactivity) {}
	private static final List<DataGroups.Group> GROUPS = new ArrayList<>();
	/**
	 * The group adds itself to GROUPS, so GROUPS must be initialised first.
	 */
	private static final DataGroups.Group FUELS = DataGroups.group(GROUPS,Identifier.parse("cytavo:generic_fuels2"));
	private static final EnumMap<CytavoFuelDefinition,Parameters> PARAMETERS = new EnumMap<>(CytavoFuelDefinition.class);
	private static final EnumMap<CytavoFuelDefinition,CytavoFuelItem> ITEMS = new EnumMap<>(CytavoFuelDefinition.class);
	static {
		for (var definition : CytavoFuelDefinition.values()) {
			// Fuels with no positive life get no parameters and are never tuned.
			if (definition.life <= 0D) continue;
			PARAMETERS.put(definition,new Parameters(
					FUELS.real(definition.function + "-life",definition.life),
					FUELS.real(definition.function + "-emission",definition.emission),
					FUELS.real(definition.function + "-reactivity",definition.reactivity)
			));
		}
	}
	private PWRTuning() {
	}
	public static void track(CytavoFuelItem item) {
		// putIfAbsent returns the earlier item, so a second item for the same definition throws.
		if (ITEMS.putIfAbsent(item.definition,item) != null) throw new IllegalStateException(
				"Duplicate PWR fuel singleton " + item.definition.id());
	}
	public static List<DataGroups.Group> groups() {
		return List.copyOf(GROUPS);
	}
	public static void register() {
		PWRContentConfig.register();
		Registrar.registerSyncedDataPackRegistry(REGISTRY,DataGroup.CODEC);
		DataGroups.addon(PWRTuning::applyDataPack);
	}
	public static void applyDataPack(RegistryAccess registries) {
		DataGroups.apply(registries,REGISTRY,GROUPS);
		// All values are validated before any item is tuned, so one invalid value leaves every
		// item untuned for that application.
		var values = new EnumMap<CytavoFuelDefinition,double[]>(CytavoFuelDefinition.class);
		PARAMETERS.forEach((definition,parameters) -> {
			var life = parameters.life.get();
			var emission = parameters.emission.get();
			var reactivity = parameters.reactivity.get();
			if (!Double.isFinite(life) || !Double.isFinite(emission) || !Double.isFinite(reactivity) ||
					life < 0D || emission < 0D || reactivity < 0D) throw new IllegalArgumentException(
					"Invalid PWR fuel tuning for " + definition.id());
			values.put(definition,new double[]{life,emission,reactivity});
		});
		values.forEach((definition,value) -> ITEMS.get(definition).tune(value[0],value[1],value[2]));
	}
}
