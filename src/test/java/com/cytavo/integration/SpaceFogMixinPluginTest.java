/*
 * Checks the mixin plugin's choices against whether the hbmspace mod is loaded: the celestial fog
 * tint mixin must apply only with it, the plain fog data mixin only without it, and the game
 * renderer mixin in both cases.
 */
package com.cytavo.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.hbm.platform.Platform;

import org.junit.jupiter.api.Test;

/** The client fog mixins: the space addon's set and the plain fog data mixin exclude each other; the rest always apply. */
class SpaceFogMixinPluginTest {
	@Test
	void theSpaceSetAndThePlainFogDataExcludeEachOther() {
		// The result is unused; the call makes sure the shared test server exists before the
		// plugin and Platform are used.
		TestServer.get();
		SpaceFogMixinPlugin plugin = new SpaceFogMixinPlugin();
		boolean space = Platform.isModLoaded("hbmspace");
		assertEquals(space, plugin.shouldApplyMixin("com.hbmspace.CelestialFogTint", "com.cytavo.mixin.compat.fog.space.MixinCelestialFogTint"));
		assertEquals(!space, plugin.shouldApplyMixin("net.minecraft.client.renderer.fog.FogData", "com.cytavo.mixin.compat.fog.MixinFogData"));
		assertTrue(plugin.shouldApplyMixin("net.minecraft.client.renderer.GameRenderer", "com.cytavo.mixin.MixinGameRenderer"));
	}
}
