/*
 * Declares explosion settings that data packs can override, split into three named groups:
 * unstable, solinium and peace dimensions. Each group is created into the shared GROUPS list, and
 * each parameter is declared on its group with a key, a default and, where needed, a codec.
 * register() registers a synced data pack registry of DataGroup entries and adds applyDataPack as
 * a DataGroups addon. applyDataPack has DataGroups.apply read that registry into every listed
 * group. Code reads the current values through each parameter's get().
 */
package com.cytavo.data;

import com.hbm.data.DataGroup;
import com.hbm.data.DataGroups;
import com.hbm.registration.Registrar;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public final class CursedExplosionData {
	public static final ResourceKey<Registry<DataGroup>> REGISTRY =
		ResourceKey.createRegistryKey(Identifier.parse("cytavo:explosion_config"));
	/**
	 * This list must be declared above the group fields, because static initializers run in text
	 * order. Each DataGroups.group call is handed this list, and below those fields it would still
	 * be null.
	 */
	private static final List<DataGroups.Group> GROUPS = new ArrayList<>();

	private static final DataGroups.Group UNSTABLE = DataGroups.group(GROUPS,Identifier.parse("cytavo:unstable"));
	public static final DataGroups.Param<Boolean> EMIT_NUKE_CLOUDS = UNSTABLE.bool("emit_nuke_clouds",true);

	private static final DataGroups.Group SOLINIUM = DataGroups.group(GROUPS,Identifier.parse("cytavo:solinium"));
	/**
	 * Maps one block to another by registry name in both key and value, and defaults to an empty
	 * map.
	 */
	public static final DataGroups.Param<Map<Block,Block>> SOLINIUM_TRANSMUTATIONS = SOLINIUM.add(
		"transmutations",Map.of(),
		Codec.unboundedMap(BuiltInRegistries.BLOCK.byNameCodec(),BuiltInRegistries.BLOCK.byNameCodec())
	);

	private static final DataGroups.Group PEACE = DataGroups.group(GROUPS,Identifier.parse("cytavo:peace_dimensions"));
	public static final DataGroups.Param<Boolean> PEACE_LIST = PEACE.bool("listed_dimensions_are_peaceful",true);
	public static final DataGroups.Param<List<Identifier>> PEACE_DIMENSIONS = PEACE.add("dimensions",List.of(),Identifier.CODEC.listOf());

	/**
	 * Reads the dimension list as a deny list when PEACE_LIST is true and as an allow list when it
	 * is false. With the defaults (true, empty list) every dimension allows destruction. If it is
	 * set to false with only the Nether listed, only the Nether returns true.
	 */
	public static boolean allowsDestruction(Level level) {
		boolean listed = PEACE_DIMENSIONS.get().contains(level.dimension().identifier());
		return PEACE_LIST.get() ? !listed : listed;
	}

	private CursedExplosionData() {
	}

	public static void register() {
		Registrar.registerSyncedDataPackRegistry(REGISTRY,DataGroup.CODEC);
		DataGroups.addon(CursedExplosionData::applyDataPack);
	}

	public static List<DataGroups.Group> groups() {
		// Returns an immutable copy, so callers can't add or remove groups from the list that
		// apply works on.
		return List.copyOf(GROUPS);
	}

	public static void applyDataPack(RegistryAccess registries) {
		DataGroups.apply(registries,REGISTRY,GROUPS);
	}
}
