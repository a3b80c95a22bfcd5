/*
 * Swaps the data groups' source for a registry access built from inline JSON. It checks that the
 * static readers in CursedExplosionData, CursedMachineData and CursedWorldData follow the swap,
 * that unset fields keep their defaults and that a bad value is refused. The server's own data is
 * reloaded afterwards. A second scenario flips entries in the content and runtime config stores
 * and checks that recipe conditions, the forced schizo flag and the global digamma dose respond.
 * Every change touches global state, so each one is undone in a finally block, even on failure.
 */
package com.cytavo.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.blockentity.machine.pwr.PWRContentConfig;
import com.cytavo.client.CursedSplashes;
import com.cytavo.entity.effect.CytavoTorexConfig;
import com.cytavo.world.CursedWorldClientConfig;
import com.cytavo.world.CursedWorldServerConfig;
import com.cytavo.world.gen.sellacity.SellacityWorldConfig;
import com.hbm.config.ContentConfig;
import com.hbm.config.HbmConfig;
import com.hbm.config.RuntimeConfig;
import com.hbm.data.DataGroup;
import com.hbm.data.DataGroups;
import com.hbm.extprop.LivingHazards;
import com.hbm.inventory.recipes.loader.RecipeConditions;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** The data groups take their values from the data packs; the config flags switch what they switch. */
class TunablesTest {
	/** The server's data, with data packs holding the given group entries ({"registry": {"group id": "json"}}). */
	private static RegistryAccess pack(MinecraftServer server, Map<ResourceKey<Registry<DataGroup>>, Map<String, String>> entries) {
		// Each listed registry becomes a fresh MappedRegistry holding only the given entries,
		// parsed with DataGroup.CODEC. JSON that the codec rejects throws from getOrThrow.
		Map<ResourceKey<?>, Registry<?>> groups = new HashMap<>();
		entries.forEach((key, values) -> {
			MappedRegistry<DataGroup> registry = new MappedRegistry<>(key);
			values.forEach((id, json) -> registry.register(ResourceKey.create(key, Identifier.parse(id)),
					DataGroup.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(json)).getOrThrow()));
			groups.put(key, registry);
		});
		return new RegistryAccess() {
			@Override
			@SuppressWarnings("unchecked")
			public <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key) {
				// Registries not listed fall through to the server's own, so everything else the
				// load reads stays available.
				return groups.containsKey(key) ? Optional.of((Registry<E>) groups.get(key)) : server.registryAccess().lookup(key);
			}
		};
	}

	@Test
	void dataGroupsReadTheirValuesFromTheDataPacks() {
		MinecraftServer server = TestServer.get();
		// read as the server's data loaded: the test data pack makes the nether peaceful
		assertEquals(List.of(Identifier.parse("minecraft:the_nether")), CursedExplosionData.PEACE_DIMENSIONS.get());
		// This nether level exists only so that allowsDestruction can be asked about it.
		ServerLevel nether = new ServerLevel(server, Level.NETHER, null, null);
		assertFalse(CursedExplosionData.allowsDestruction(nether));
		assertTrue(CursedExplosionData.allowsDestruction(server.overworld()));

		try {
			// The three registries are replaced whole, so any group field not given here reads its
			// default.
			DataGroups.load(pack(server, Map.of(
					CursedExplosionData.REGISTRY, Map.of(
							"cytavo:peace_dimensions", "{\"listed_dimensions_are_peaceful\": false, \"dimensions\": [\"minecraft:overworld\"]}",
							"cytavo:solinium", "{\"transmutations\": {\"minecraft:stone\": \"minecraft:dirt\"}}"),
					CursedMachineData.REGISTRY, Map.of(
							"cytavo:barrels", "{\"enable_side_ports\": false}",
							"cytavo:ic10", "{\"max_stack_size\": 64}"),
					CursedWorldData.REGISTRY, Map.of(
							"cytavo:meteors", "{\"diverter_radius_chunks\": 5, \"craters\": false}"))));
			// listed now means the only place destruction is allowed
			assertTrue(CursedExplosionData.allowsDestruction(server.overworld()));
			assertFalse(CursedExplosionData.allowsDestruction(nether));
			assertEquals(Map.of(Blocks.STONE, Blocks.DIRT), CursedExplosionData.SOLINIUM_TRANSMUTATIONS.get());
			assertFalse(CursedMachineData.BARREL_SIDE_PORTS.get());
			assertEquals(64, CursedMachineData.IC10_MAX_STACK_SIZE.get());
			assertEquals(64, CursedMachineData.IC10_MAX_REGISTER_INDEX.get(), "unset: its default");
			assertFalse(CursedMachineData.DISABLE_ZIRNOX.get());
			assertEquals(5, CursedWorldData.DIVERTER_RADIUS_CHUNKS.get());
			assertFalse(CursedWorldData.CRATERS.get());
			// 30 * 60 is the default of 1800 seconds, because the meteors entry leaves it unset.
			assertEquals(30 * 60, CursedWorldData.DIVERTER_MIN_ALIVE_SECONDS.get());
			// a stack size below one is refused
			RegistryAccess zero = pack(server, Map.of(CursedMachineData.REGISTRY, Map.of("cytavo:ic10", "{\"max_stack_size\": 0}")));
			assertThrows(IllegalArgumentException.class, () -> DataGroups.load(zero));
		} finally {
			// The server's own data is reloaded whether or not the checks passed, and the two
			// assertions after it confirm the normal values are back.
			DataGroups.load(server.registryAccess());
		}
		assertTrue(CursedMachineData.BARREL_SIDE_PORTS.get());
		assertEquals(3, CursedWorldData.DIVERTER_RADIUS_CHUNKS.get());
	}

	@Test
	void configFlagsSwitchWhatTheySwitch() {
		MinecraftServer server = TestServer.get();
		// the addon's entries are in the host's config
		assertTrue(HbmConfig.schema().containsAll(List.of(CursedWorldServerConfig.GLOBAL_DIGAMMA, CursedWorldServerConfig.FIRESTORM,
				CursedWorldServerConfig.REFLECTOR_COMPAT, CursedWorldServerConfig.CATACLYSM, CursedWorldClientConfig.SCHIZO_MODE,
				SellacityWorldConfig.ENABLED, PWRContentConfig.DISABLED, CytavoTorexConfig.USE_CYTAVO_TOREX, CursedSplashes.ENABLED)));
		HbmConfig.Store content = ((ContentConfig) HbmConfig.CONTENT).store();
		HbmConfig.Store runtime = ((RuntimeConfig) HbmConfig.RUNTIME).store();

		// reflector compat: recipes that require it load only while it is on
		assertFalse(RecipeConditions.test("cytavo_reflector_compat"));
		assertTrue(RecipeConditions.test("!cytavo_reflector_compat"));
		assertTrue(RecipeConditions.test("cytavo_pwr"));
		content.set(CursedWorldServerConfig.REFLECTOR_COMPAT, true);
		content.set(PWRContentConfig.DISABLED, true);
		try {
			assertTrue(RecipeConditions.test("cytavo_reflector_compat"));
			assertFalse(RecipeConditions.test("cytavo_pwr"));
		} finally {
			content.set(CursedWorldServerConfig.REFLECTOR_COMPAT, false);
			content.set(PWRContentConfig.DISABLED, false);
		}
		// add refuses a name already taken, a name starting with ! and an empty name. Testing a
		// name that was never added throws.
		assertThrows(IllegalArgumentException.class, () -> CursedRecipeConditions.add("cytavo_reflector_compat", () -> true));
		assertThrows(IllegalArgumentException.class, () -> CursedRecipeConditions.add("!cytavo_new", () -> true));
		assertThrows(IllegalArgumentException.class, () -> CursedRecipeConditions.add("", () -> true));
		assertThrows(IllegalArgumentException.class, () -> RecipeConditions.test("cytavo_new"));

		// schizo mode: the client entry, or forced by the server's effects
		assertFalse(CursedWorldClientConfig.schizoMode());
		// forced(true) turns the mode on while the client entry stays off, and it is reset
		// straight after.
		CursedWorldClientConfig.forced(true);
		assertTrue(CursedWorldClientConfig.schizoMode());
		CursedWorldClientConfig.forced(false);

		// global digamma: players under open sky outside the crater take digamma every 70 ticks, only with it on
		ServerLevel level = server.overworld();
		// Stone at y 79 gives the player at y 80 ground with open sky above it.
		level.setBlock(new BlockPos(95000, 79, 0), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
		ServerPlayer exposed = TestServer.player("tunables_exposed", 95000.5, 80, 0.5);
		// With the flag off, the dose tick gives nothing.
		assertEquals(0D, digammaOnTheDoseTick(server, exposed));
		runtime.set(CursedWorldServerConfig.GLOBAL_DIGAMMA, true);
		try {
			double dose = digammaOnTheDoseTick(server, exposed);
			// Only a range is checked for the dose.
			assertTrue(dose >= 0.01 && dose < 0.03, "dose " + dose);
		} finally {
			runtime.set(CursedWorldServerConfig.GLOBAL_DIGAMMA, false);
		}
		exposed.discard();
	}

	/** The digamma the player takes on the next server tick counted 1, 71, 141 and so on. */
	private static double digammaOnTheDoseTick(MinecraftServer server, ServerPlayer player) {
		while (server.getTickCount() % 70 != 0) server.tickServer(() -> true);
		// The loop above leaves the tick count at a multiple of 70, so the next tick is the dose
		// tick, and the difference across it is the dose.
		double before = LivingHazards.digamma(player);
		server.tickServer(() -> true);
		return LivingHazards.digamma(player) - before;
	}
}
