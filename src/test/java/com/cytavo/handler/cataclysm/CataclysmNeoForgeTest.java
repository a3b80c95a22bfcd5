/*
 * Kills a player while the cataclysm switch is on and expects exactly one burning satellite in a
 * thin box, from y 499 to 501, over the victim's column at x 116_500. This column is apart from
 * the ones HandlersTest uses. The switch sits on the shared runtime store, so the finally block
 * turns it off whatever the outcome.
 */
package com.cytavo.handler.cataclysm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cytavo.TestServer;
import com.cytavo.world.CursedWorldServerConfig;
import com.hbm.config.HbmConfig;
import com.hbm.entity.projectile.BurningFOEQEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** On NeoForge the death reaches the cataclysm through the LivingDeathEvent listener. */
class CataclysmNeoForgeTest {
	@Test
	void aDeathOnNeoForgeDropsTheSatelliteToo() {
		ServerLevel level = TestServer.get().overworld();
		ServerPlayer victim = TestServer.player("partc_neoforge_victim", 116_500.5, 200, 0.5);
		HbmConfig.RUNTIME.store().set(CursedWorldServerConfig.CATACLYSM, true);
		try {
			victim.hurtServer(level, level.damageSources().generic(), 1000);
		} finally {
			HbmConfig.RUNTIME.store().set(CursedWorldServerConfig.CATACLYSM, false);
		}
		assertEquals(1, level.getEntitiesOfClass(BurningFOEQEntity.class, new AABB(116_500, 499, 0, 116_501, 501, 1), entity -> true).size());
	}
}
