/*
 * Checks on the shared test server that the addon's two grenade fillings appear in the host's
 * filling list and that their items join the host's filling item family. It also checks that the
 * sol item is registered under its addon id.
 */
package com.cytavo.items.weapon.grenade;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.hbm.items.ModItems;
import com.hbm.items.weapon.grenade.GrenadeFillings;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

/** The addon's grenade fillings join the host's: as fillings, and as items of its filling family. */
class CursedGrenadesTest {
	@Test
	void fillingsJoinTheHostsFamily() {
		// The returned server is unused; the call makes sure the shared test server is up before
		// the registry and family lookups read from it.
		TestServer.get();
		assertTrue(GrenadeFillings.all().containsAll(java.util.List.of(CursedGrenadeFilling.NULL, CursedGrenadeFilling.SOL)));
		var family = ModItems.GRENADE_FILLING.handles();
		assertTrue(family.contains(CursedGrenades.NULL) && family.contains(CursedGrenades.SOL));
		// Compares by identity, so the check passes only if the registry holds this very item
		// object and not merely an equal one.
		assertTrue(BuiltInRegistries.ITEM.getValue(Identifier.parse("cytavo:grenade_filling_sol")) == CursedGrenades.SOL.get());
	}
}
