/*
 * Tests the turbine steam particle options' JSON and network codecs, and checks that two hazards
 * send their particle payloads to the right players. The steam test round-trips a distance through
 * both codecs and feeds each one values just outside its range. The hazard tests share
 * PacketWire's list of recorded sends, so each one clears it, acts, and then reads back what each
 * player received through TestServer.sentTo.
 */
package com.cytavo.particle;

import static com.cytavo.TestServer.sentTo;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.hazard.CursedHazards;
import com.cytavo.hazard.CursedSharpDamage;
import com.cytavo.packet.AlkaliFirePayload;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hbm.packet.PacketWire;
import com.hbm.packet.layout.SweatLayout;
import com.mojang.serialization.JsonOps;

import io.netty.buffer.Unpooled;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** The turbine steam options' codecs, and the hazards send their particle payloads through CursedParticleEmitters. */
class CursedParticlesTest {
	/**
	 * Every test player stands at y 80, so only x and z differ between them.
	 */
	private static ServerPlayer player(String name, double x, double z) {
		return TestServer.player(name, x, 80, z);
	}

	@SuppressWarnings("unchecked")
	@Test
	void steamOptionsKeepTheirDistanceWithinRangeThroughBothCodecs() {
		TestServer.get();
		// The cast is unchecked because the registry hands back ParticleType<?>; the lookup comes
		// after TestServer.get() so that the registries exist.
		ParticleType<TurbineSteamOptions> type = (ParticleType<TurbineSteamOptions>) BuiltInRegistries.PARTICLE_TYPE.getValue(Identifier.parse("cytavo:modular_turbine_steam"));
		JsonElement json = type.codec().codec().encodeStart(JsonOps.INSTANCE, new TurbineSteamOptions(300)).getOrThrow();
		assertEquals(300, json.getAsJsonObject().get("distance").getAsInt());
		assertEquals(new TurbineSteamOptions(300), type.codec().codec().parse(JsonOps.INSTANCE, json).getOrThrow());
		// -1 and 301 sit just outside the accepted 0..300, and both the JSON parse and the
		// constructor must reject them.
		for (int distance : new int[] {-1, 301}) {
			JsonObject bad = new JsonObject();
			bad.addProperty("distance", distance);
			assertTrue(type.codec().codec().parse(JsonOps.INSTANCE, bad).isError(), "distance " + distance);
			assertThrows(IllegalArgumentException.class, () -> new TurbineSteamOptions(distance));
		}

		// The stream codec needs a registry-aware buffer, here built over the overworld's registry
		// access.
		RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), TestServer.get().overworld().registryAccess());
		type.streamCodec().encode(buf, new TurbineSteamOptions(0));
		assertEquals(new TurbineSteamOptions(0), type.streamCodec().decode(buf));
		// The round trip of 0 has consumed the buffer, so the raw varint 301 is the next value
		// decoded, which checks that decoding enforces the same range as the constructor.
		buf.writeVarInt(301);
		assertThrows(IllegalArgumentException.class, () -> type.streamCodec().decode(buf));
	}

	@Test
	void aSharpHitSendsSweatToPlayersWithinRange() {
		// Players sit near x 60000, away from those of other tests; near is 100 blocks east of the
		// hit and far is 400 blocks south.
		ServerPlayer hurt = player("particles_sweat_hurt", 60000.5, 0.5);
		ServerPlayer near = player("particles_sweat_near", 60100.5, 0.5);
		ServerPlayer far = player("particles_sweat_far", 60000.5, 400.5);
		ServerPlayer guarded = player("particles_sweat_guarded", 60010.5, 0.5);
		guarded.getAbilities().invulnerable = true;
		ServerPlayer blunt = player("particles_sweat_blunt", 60020.5, 0.5);
		ItemStack shards = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse("cytavo:lwr_shard")), 4);
		// queue only schedules the damage, and the sweat goes out during the server tick that
		// follows, so clearing here keeps earlier sends out of the count.
		PacketWire.sent().clear();
		CursedSharpDamage.queue(hurt, 2F, List.of(shards));
		// A hit that doesn't land, or nothing sharp carried, sweats nothing.
		CursedSharpDamage.queue(guarded, 2F, List.of(shards));
		CursedSharpDamage.queue(blunt, 2F, List.of(new ItemStack(Items.SNOWBALL)));
		TestServer.get().tickServer(() -> true);

		// A starting index of 0 reads every payload recorded since the clear, so exactly one sweat
		// means neither the guarded hit nor the snowball sent any.
		List<SweatLayout> sweat = sentTo(near, SweatLayout.class, 0);
		assertEquals(1, sweat.size(), PacketWire.sent()::toString);
		assertEquals(hurt.getId(), sweat.get(0).entityId());
		assertSame(Blocks.REDSTONE_BLOCK.defaultBlockState(), Block.BLOCK_STATE_REGISTRY.byId(sweat.get(0).blockState()));
		// The sweat count varies, but it must stay within 2 to 5 inclusive.
		assertTrue(sweat.get(0).count() >= 2 && sweat.get(0).count() <= 5);
		// The hurt player is also a recipient of its own sweat.
		assertEquals(1, sentTo(hurt, SweatLayout.class, 0).size());
		assertEquals(List.of(), sentTo(far, SweatLayout.class, 0));
	}

	@Test
	void aFlamingAlkalineStackSendsItsFireAtItsIntensity() {
		ServerPlayer holder = player("particles_alkali_holder", 60500.5, 0.5);
		ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse("cytavo:lwr_shard")));
		CompoundTag tag = new CompoundTag();
		// Any nonzero flaming countdown marks the stack as burning; 10 is simply such a value.
		tag.putInt("flaming", 10);
		stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
		PacketWire.sent().clear();
		CursedHazards.ALKALINE.onUpdate(holder, 3F, stack);

		List<AlkaliFirePayload> fire = sentTo(holder, AlkaliFirePayload.class, 0);
		assertEquals(1, fire.size());
		// The period of 3 comes from the intensity 3F that is passed to onUpdate.
		assertEquals(3, fire.get(0).period);
		assertEquals(holder.getX(), fire.get(0).x);
		assertEquals(holder.getZ(), fire.get(0).z);

		// Without a flaming countdown nothing burns and nothing is sent.
		PacketWire.sent().clear();
		// A new stack of the same item carries no custom data, and therefore no flaming tag.
		CursedHazards.ALKALINE.onUpdate(holder, 3F, new ItemStack(stack.getItem()));
		assertEquals(List.of(), sentTo(holder, AlkaliFirePayload.class, 0));
	}
}
