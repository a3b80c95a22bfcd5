package com.cytavo.particle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.packet.AlkaliFirePayload;
import com.hbm.platform.Network;
import launch.MixinAgent;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

/** The NeoForge start registers the same particle types and the alkali-fire receiver. */
class CursedParticlesNeoForgeTest {
	@Test
	void particleTypesAndTheFireReceiverRegisterOnNeoForge() {
		TestServer.get();
		assertEquals("neoforge", MixinAgent.loader());
		assertSame(CursedParticles.FIRE_LAVA_K.get(), BuiltInRegistries.PARTICLE_TYPE.getValue(Identifier.parse("cytavo:fire_lava_k")));
		assertSame(TurbineSteamOptions.TYPE.get(), BuiltInRegistries.PARTICLE_TYPE.getValue(Identifier.parse("cytavo:modular_turbine_steam")));
		assertEquals(6, BuiltInRegistries.PARTICLE_TYPE.keySet().stream().filter(id -> id.getNamespace().equals("cytavo")).count());
		assertTrue(Network.clientbound.stream().anyMatch(registration -> registration.type() == AlkaliFirePayload.TYPE));
	}
}
