/*
 * Starts the example client under the loader named by the overridable loader() hook, then audits
 * the mixin agent. It checks that the agent saw the same loader on the client side and recorded no
 * errors. It also checks that every menu type in the addon's namespace has a screen constructor
 * and every particle type there has a provider. Subclasses change only the loader name and inherit
 * the test.
 */
package com.cytavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import example.StartClient;
import launch.MixinAgent;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

/** The client start, as the example runs it on Fabric: the client entries run to their end, the client mixins apply. */
class ClientStartTest {
	@Test
	void clientEntriesGiveEveryMenuAndParticleTypeItsClientCounterpart() {
		StartClient.start(loader());
		MixinAgent.audit();
		// Joining loader and side into one string lets a single assertion check both values.
		assertEquals(loader() + ":client", MixinAgent.loader() + ":" + MixinAgent.side());
		assertEquals(List.of(), MixinAgent.errors());
		assertEquals(List.of(), lacking(BuiltInRegistries.MENU, type -> MenuScreens.getConstructor(type) != null));
		assertEquals(List.of(), lacking(BuiltInRegistries.PARTICLE_TYPE, ParticleEngine::hasProvider));
	}

	/**
	 * Overridden per loader; the test reads it once to start the client and again to compare with
	 * the agent.
	 */
	String loader() {
		return "fabric";
	}

	/** The addon's ids in the registry whose entry fails the test; there must be some ids. */
	private static <T> List<Identifier> lacking(Registry<T> registry, Predicate<T> test) {
		// Only ids in the addon's namespace are checked, so vanilla entries are never reported as
		// lacking.
		List<Identifier> ids = registry.keySet().stream().filter(id -> id.getNamespace().equals("cytavo")).toList();
		assertFalse(ids.isEmpty(), () -> "no addon entries in " + registry.key());
		return ids.stream().filter(id -> !test.test(registry.getValue(id))).toList();
	}
}
