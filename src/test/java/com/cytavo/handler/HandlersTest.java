/*
 * Runs server-side handlers on the shared test server's overworld: the cataclysm's satellite drop
 * on a player's death, the decaying fallout field a fallout rain leaves behind, and the
 * structural-integrity check that drops overhanging blocks. Each test works in its own column of
 * x, from 116_000 to 116_400, so entities and blocks from one test never fall inside another's
 * search box. Switches are set on the shared runtime config store and turned off again in finally
 * blocks, so a failed assertion cannot leave them on for later tests. Time only moves through
 * tick, which advances the whole server.
 */
package com.cytavo.handler;

import static com.cytavo.TestServer.player;
import static com.cytavo.TestServer.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.handler.fallout.FalloutField;
import com.cytavo.handler.fallout.FalloutFields;
import com.cytavo.handler.seismic.SeismicConfig;
import com.cytavo.packet.FalloutSnapshotPayload;
import com.cytavo.saveddata.SeismicWorldData;
import com.cytavo.world.CursedWorldServerConfig;
import com.hbm.config.HbmConfig;
import com.hbm.entity.effect.FalloutRainEntity;
import com.hbm.entity.projectile.BurningFOEQEntity;
import com.hbm.packet.PacketWire;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class HandlersTest {
	/**
	 * One level shared by every test in the class, taken once from the shared server.
	 */
	private static final ServerLevel LEVEL = TestServer.get().overworld();

	@Test
	void cataclysmDropsABurningSatelliteOnEveryDeathOnlyWhileItIsOn() {
		// This first death happens with the switch still off and serves as the control: nothing
		// may appear in the air above this victim.
		ServerPlayer quiet = player("partc_quiet_victim", 116_400.5, 200, 0.5);
		quiet.hurtServer(LEVEL, LEVEL.damageSources().generic(), 1000);
		assertTrue(quiet.isDeadOrDying());
		// The box covers y 400 to 600 over the victim's one-block column, so it also takes in the
		// height where the satellite shows up when the switch is on.
		assertTrue(LEVEL.getEntitiesOfClass(BurningFOEQEntity.class, new AABB(116_400, 400, 0, 116_401, 600, 1), entity -> true).isEmpty());
		ServerPlayer victim = player("partc_cataclysm_victim", 116_000.5, 200, 0.5);
		// The switch is on only around the second death, and the finally block turns it off even
		// if hurtServer throws.
		HbmConfig.RUNTIME.store().set(CursedWorldServerConfig.CATACLYSM, true);
		try {
			victim.hurtServer(LEVEL, LEVEL.damageSources().generic(), 1000);
		} finally {
			HbmConfig.RUNTIME.store().set(CursedWorldServerConfig.CATACLYSM, false);
		}
		List<BurningFOEQEntity> satellites = LEVEL.getEntitiesOfClass(BurningFOEQEntity.class, new AABB(116_000, 400, 0, 116_001, 600, 1), entity -> true);
		assertEquals(1, satellites.size());
		// The single satellite must sit exactly at y 500, inside the 400 to 600 box that was
		// searched.
		assertEquals(500, satellites.getFirst().getY());
	}

	@Test
	void ordinaryFalloutLeavesADecayingFieldThatClientsHearOf() {
		ServerPlayer watcher = player("partc_fallout_watcher", 116_100.5, 200, 0.5);
		// The 4 passed here comes back below as the field's radius.
		FalloutRainEntity rain = FalloutRainEntity.statFac(LEVEL, 4, 116_100.5, 200, 0.5);
		LEVEL.addFreshEntity(rain);
		// Clearing the packet record first means the snapshot check below can only succeed on
		// packets sent while this rain ran.
		PacketWire.sent().clear();
		// Ticks one at a time until the rain removes itself, with a cap of 100 so a rain that
		// never ends fails the next assertion rather than hanging the test.
		for (int i = 0; i < 100 && !rain.isRemoved(); i++) tick(1);
		assertTrue(rain.isRemoved());
		// Finds the field covering the rain's own x and z column; orElseThrow fails the test if no
		// field was left there.
		FalloutField field = FalloutFields.fields(LEVEL).stream().filter(f -> f.contains(116_100.5, 0.5)).findFirst().orElseThrow();
		assertEquals(4, field.radius());
		assertFalse(TestServer.sentTo(watcher, FalloutSnapshotPayload.class, 0).isEmpty());
		long elapsed = field.elapsed();
		// Over 40 ticks the field must age by exactly 40 and thin out, which shows it decays once
		// per tick.
		tick(40);
		FalloutField later = FalloutFields.fields(LEVEL).stream().filter(f -> f.contains(116_100.5, 0.5)).findFirst().orElseThrow();
		assertEquals(elapsed + 40, later.elapsed());
		assertTrue(later.density() < field.density());
	}

	@Test
	void structuralIntegrityDropsWhatHangsTooFarFromItsSupport() {
		BlockPos anchor = new BlockPos(116_200, 200, 0);
		// Automatic mode is switched on so that every placed block is checked, with no shaking
		// needed.
		HbmConfig.RUNTIME.store().set(SeismicConfig.AUTOMATIC, true);
		try {
			// Stone (mass 3, glue 6) holds three blocks out from bedrock: 3 x 3 / 12 < 1.
			LEVEL.setBlock(anchor, Blocks.BEDROCK.defaultBlockState(), Block.UPDATE_ALL);
			// i from 0 to 3 places four stones, the first directly on the bedrock, so the furthest
			// one hangs three blocks out.
			for (int i = 0; i <= 3; i++) LEVEL.setBlock(anchor.above().east(i), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
			// Twenty ticks give the check time to run; all four stones must still stand.
			tick(20);
			for (int i = 0; i <= 3; i++) assertTrue(LEVEL.getBlockState(anchor.above().east(i)).is(Blocks.STONE));
			// A fourth block out carries 4 x 3 / 12 = 1: it falls.
			LEVEL.setBlock(anchor.above().east(4), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
			tick(20);
			assertTrue(LEVEL.getBlockState(anchor.above().east(4)).isAir());
			// Only one falling block may exist within eight blocks of the anchor: the fourth
			// stone, and no part of the beam that held.
			assertEquals(1, LEVEL.getEntitiesOfClass(FallingBlockEntity.class, new AABB(anchor).inflate(8), entity -> true).size());
			for (int i = 0; i <= 3; i++) assertTrue(LEVEL.getBlockState(anchor.above().east(i)).is(Blocks.STONE));
		} finally {
			HbmConfig.RUNTIME.store().set(SeismicConfig.AUTOMATIC, false);
		}
		// Confirms that the finally block really turned automatic mode off.
		assertFalse(SeismicConfig.automatic());
	}

	@Test
	void withoutTheSwitchOnlyAShakingGroundChecksWhatIsPlaced() {
		BlockPos anchor = new BlockPos(116_300, 200, 0);
		LEVEL.setBlock(anchor, Blocks.BEDROCK.defaultBlockState(), Block.UPDATE_ALL);
		// With the switch off, a beam five blocks out from its support stands.
		for (int i = 0; i <= 5; i++) LEVEL.setBlock(anchor.above().east(i), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
		tick(20);
		assertTrue(LEVEL.getBlockState(anchor.above().east(5)).is(Blocks.STONE));
		// While the ground shakes, a block placed six out is checked and falls.
		SeismicWorldData.get(LEVEL).value(1);
		try {
			BlockPos far = anchor.above().east(6);
			// Six out carries 6 x 3 / 12 = 1.5, so once this block is checked it cannot stay up.
			LEVEL.setBlock(far, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
			tick(20);
			assertTrue(LEVEL.getBlockState(far).isAir());
		} finally {
			SeismicWorldData.get(LEVEL).value(0);
		}
	}
}
