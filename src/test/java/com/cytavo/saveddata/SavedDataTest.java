/*
 * Checks that each kind of the addon's saved data survives a save and reload, and that each
 * follows its own rules for dirty marks, duplicates and expiry. A reload is simulated by building
 * a new DimensionDataStorage or ServerLevel over a copy of the tag returned by saveAll, so the
 * objects read back are new ones rather than the originals. Each test builds a fresh level, so
 * data stored by other tests never shows up, and it places everything at x 90000 and beyond.
 */
package com.cytavo.saveddata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.handler.fallout.FalloutField;
import com.cytavo.handler.fallout.FalloutFields;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.storage.DimensionDataStorage;

import org.junit.jupiter.api.Test;

/** Each kind of saved data is saved through the level's data storage and read back by a storage over what it wrote. */
class SavedDataTest {
	/** A level of its own, so the data starts empty. */
	private static ServerLevel level(MinecraftServer server) {
		return new ServerLevel(server, Level.OVERWORLD, null, new RandomState(server.getWorldSeed()));
	}

	/** The level opened again over what its data storage saved. */
	private static ServerLevel reopen(ServerLevel level) {
		// The saved tag is copied so the reopened level reads a snapshot, not a tag the first
		// storage goes on writing into.
		return new ServerLevel(level.getServer(), level.dimension(), null, new RandomState(level.getSeed()), level.getDataStorage().saveAll().copy());
	}

	@Test
	void savedDataPersistsAndReadsBack() {
		MinecraftServer server = TestServer.get();
		ServerLevel level = level(server);

		// wind: kept with the overworld, drifting every tick
		CursedWindData wind = CursedWindData.get(server);
		// One tick moves the wind on, so the values compared are drifted ones and not just what
		// get created.
		server.tickServer(() -> true);
		CursedWindData windBack = new DimensionDataStorage(server.registryAccess(), server.overworld().getDataStorage().saveAll().copy())
				.get(CursedWindData.TYPE);
		assertNotSame(wind, windBack);
		assertEquals(wind.power, windBack.power);
		assertEquals(wind.angle, windBack.angle);
		// Once read back, lastAngle equals angle, so a loaded wind starts with no drift in
		// progress.
		assertEquals(windBack.angle, windBack.lastAngle);

		// fallout fields, with their age
		FalloutFields.add(level, 90100, 40, 30);
		FalloutFields.add(level, 90300, -40, 12.5);
		// One tick of the fallout data ages each field by one, which the elapsed value of 1
		// confirms.
		level.getDataStorage().get(FalloutSavedData.TYPE).tick(level);
		List<FalloutField> fields = FalloutFields.fields(level);
		assertEquals(1, fields.getFirst().elapsed());

		// a player's death, at the level's game time
		level.tick(() -> true);
		ServerPlayer player = new ServerPlayer(level, "saved_data_dies");
		player.setPos(90200, 100, 0);
		level.addFreshEntity(player);
		// A generic kill with Float.MAX_VALUE damage makes sure the player dies, and the death is
		// stamped with the game time read just after.
		player.hurtServer(level, level.damageSources().genericKill(), Float.MAX_VALUE);
		long died = level.getGameTime();
		assertEquals(died, PlayerDeaths.get(level).lastDeath(player.getUUID()));

		// seismic level and turbine sites
		SeismicWorldData.get(level).settle(true);
		WindTurbineSites.get(level).add(new BlockPos(90400, 70, 20));
		WindTurbineSites.get(level).add(new BlockPos(90430, 70, 20));

		ServerLevel back = reopen(level);
		assertEquals(fields, FalloutFields.fields(back));
		assertEquals(died, PlayerDeaths.get(back).lastDeath(player.getUUID()));
		// A player who never died reads back as 0.
		assertEquals(0L, PlayerDeaths.get(back).lastDeath(java.util.UUID.randomUUID()));
		// settle(true) raised the value from 0, where a fresh seismic record starts, to 1.
		assertEquals(1F, SeismicWorldData.existing(back).value());
		// The probe is 20 and 18 blocks from the site at (90400, 20), which counts as near, while
		// 40 blocks west of it does not.
		assertTrue(WindTurbineSites.near(back, new BlockPos(90400 + 20, 64, 20 + 18)));
		assertFalse(WindTurbineSites.near(back, new BlockPos(90400 - 40, 64, 20)));
		player.discard();
	}

	@Test
	void dirtyMarksAndRulesOfTheSavedData() {
		MinecraftServer server = TestServer.get();
		ServerLevel level = level(server);
		// nothing is made by looking
		assertNull(SeismicWorldData.existing(level));
		assertFalse(WindTurbineSites.near(level, new BlockPos(90000, 64, 0)));
		assertNull(level.getDataStorage().get(WindTurbineSites.TYPE));

		SeismicWorldData seismic = SeismicWorldData.get(level);
		assertFalse(seismic.isDirty());
		// Setting the value it already holds, 0, leaves it clean.
		seismic.value(0F);
		assertFalse(seismic.isDirty(), "no change, nothing to save");
		seismic.settle(true);
		assertTrue(seismic.isDirty());
		// Saving all clears the dirty mark.
		level.getDataStorage().saveAll();
		assertFalse(seismic.isDirty());
		seismic.settle(false);
		// settle(false) steps the value down from 1 by a small fixed amount.
		assertEquals(1F - 1.04166666e-07F, seismic.value());

		// a site counts once per position, and leaves its chunk when its last turbine goes
		WindTurbineSites sites = WindTurbineSites.get(level);
		BlockPos a = new BlockPos(90500, 70, 0), b = new BlockPos(90501, 70, 0);
		sites.add(a);
		// A second add of the same position counts once, so a single remove of a drops it and only
		// b keeps the chunk marked.
		sites.add(a);
		sites.add(b);
		sites.remove(a);
		assertTrue(WindTurbineSites.near(level, a));
		sites.remove(b);
		// Removing b a second time changes nothing.
		sites.remove(b);
		assertFalse(WindTurbineSites.near(level, a));

		// fallout expires where a field covers the spot, and after its lifetime
		FalloutSavedData fallout = new FalloutSavedData();
		fallout.add(new FalloutField(90600, 0, 10, 0));
		// This field starts with its elapsed time already at its lifetime, so the next tick
		// removes it.
		fallout.add(new FalloutField(90700, 0, 10, (long) new FalloutField(0, 0, 10, 0).lifetime()));
		// (90615, 0) is 15 blocks from the centre of a field of size 10, so it is outside, while
		// (90605, 5) is about 7.1 blocks away and inside.
		assertFalse(fallout.expireCovering(90615, 0));
		// tick returns true when it removed a field.
		assertTrue(fallout.tick(level), "a removed field is synchronized at once");
		assertEquals(1, fallout.fields().size());
		assertTrue(fallout.expireCovering(90605, 5));
		assertEquals(List.of(), fallout.fields());

		// saved data that doesn't hold together fails the read
		CompoundTag files = new CompoundTag();
		CompoundTag file = new CompoundTag();
		// The same position listed twice under "data" is what makes the stored sites inconsistent
		// and the read fail.
		ListTag twice = new ListTag();
		twice.add(LongTag.valueOf(a.asLong()));
		twice.add(LongTag.valueOf(a.asLong()));
		file.put("data", twice);
		files.put(WindTurbineSites.TYPE.id().toString(), file);
		assertThrows(IllegalArgumentException.class, () -> new DimensionDataStorage(level.registryAccess(), files).get(WindTurbineSites.TYPE));
	}
}
