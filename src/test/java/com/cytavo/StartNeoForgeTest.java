/*
 * Boots the shared test server, which starts under the loader the mixin agent reports. It then
 * checks that the agent reports neoforge with no mixin errors, and that both a block and a fluid
 * of the addon are registered.
 */
package com.cytavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import launch.MixinAgent;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

/** The NeoForge start: FML constructs the @Mod class, the host runs its registration, the mixins apply. */
class StartNeoForgeTest {
	@Test
	void neoForgeConstructorRegistersTheAddon() {
		TestServer.get();
		MixinAgent.audit();
		assertEquals("neoforge", MixinAgent.loader());
		assertEquals(List.of(), MixinAgent.errors());
		assertTrue(BuiltInRegistries.BLOCK.containsKey(Identifier.parse("cytavo:wind_turbine_medium")));
		assertTrue(BuiltInRegistries.FLUID.containsKey(Identifier.parse("cytavo:fluoride")));
	}
}
