/*
 * Runs one test on the shared server that first looks up every addon damage type key in the
 * overworld's damage type registry. It then stands a player in liquid oxygen for one tick and
 * checks the frigid effect, the damage taken and the effect's attribute slows. Next it checks
 * sound ids, and finally drives the PWR advancement trigger with a counting listener. The frozen
 * player is reused as the trigger's listener, and a second player checks that only the listening
 * player is awarded. Both players are discarded at the end so later tests on the shared level
 * don't meet them.
 */
package com.cytavo.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.advancement.PWRAdvancements;
import com.cytavo.blockentity.machine.pwr.PWREventTrigger;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.potion.CursedEffects;
import com.cytavo.sound.CursedSounds;
import com.hbm.registration.Registrar;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** The addon's damage types, mob effects, sounds and PWR advancement trigger, registered and fired. */
class CursedRegistrationsTest {
	@Test
	void damageTypesEffectsSoundsAndThePwrTriggerRegisterAndFire() {
		MinecraftServer server = TestServer.get();
		ServerLevel level = server.overworld();
		// every damage type the addon names is in the server's data
		for (ResourceKey<DamageType> key : List.of(CursedDamageTypes.CRYO, CursedHazardDamageTypes.POINTED,
				CursedWeaponDamageTypes.PILL_MELTDOWN, DfcDamageTypes.FLEIJA, DfcDamageTypes.BACK, DfcDamageTypes.DFC,
				DfcDamageTypes.MELTDOWN, EndothermicDamageTypes.ENDOTHERMIC, LandmineDamageTypes.MINE,
				LandmineDamageTypes.PLAYER_MINE, TurbineDamageTypes.FLYWHEEL))
			assertTrue(level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).get(key).isPresent(), key.toString());

		// liquid oxygen: whoever stands in it is frozen (frigid) and takes cryo damage
		BlockPos pos = new BlockPos(93000, 80, 0);
		// A stone floor goes under the fluid block so the player spawned at its centre stays
		// inside the fluid for the tick.
		level.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
		level.setBlock(pos, CursedBlocks.OXYGEN_FLUID.get().defaultBlockState(), Block.UPDATE_ALL);
		ServerPlayer frozen = TestServer.player("registrations_frozen", pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
		float health = frozen.getHealth();
		// One tick is enough for the fluid to act. The supplier returning true lets the tick run
		// in full.
		server.tickServer(() -> true);
		MobEffectInstance frigid = frozen.getEffect(CursedEffects.frigid());
		assertNotNull(frigid);
		// Amplifier 1 is the second level of frigid, which is what standing in the fluid applies.
		assertEquals(1, frigid.getAmplifier());
		// One tick in the fluid costs exactly one point of health; an exact float compare works
		// because the damage is a whole number.
		assertEquals(health - 1F, frozen.getHealth());
		assertSame(CursedEffects.FRIGID.get(), BuiltInRegistries.MOB_EFFECT.getValue(Identifier.parse("cytavo:frigid")));
		Map<Holder<Attribute>, Double> slows = new java.util.HashMap<>();
		for (Map.Entry<Holder<Attribute>, AttributeModifier> modifier : CursedEffects.FRIGID.get().attributeModifiers()) {
			// With ADD_MULTIPLIED_TOTAL, an amount of -0.15 scales the final value by 0.85, so
			// frigid slows movement and attack by 15 percent.
			assertEquals(AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, modifier.getValue().operation());
			slows.put(modifier.getKey(), modifier.getValue().amount());
		}
		assertEquals(Map.of(Attributes.MOVEMENT_SPEED, -0.15, Attributes.ATTACK_SPEED, -0.15), slows);

		// Spawned ten blocks away with no listener of its own, so an emit for this player must not
		// award the frozen player's criteria.
		ServerPlayer other = TestServer.player("registrations_other", 93010, 80, 0);

		// sounds, by their ids
		assertSame(CursedSounds.FOLKVANGR.get(), BuiltInRegistries.SOUND_EVENT.getValue(Identifier.parse("cytavo:weapon.nuke_folkvangr")));
		// The array is zero-based but the ids count from one: GEIGER[0] is item.geiger1 and
		// GEIGER[8] is item.geiger9.
		for (int i = 0; i < 9; i++)
			assertEquals(Identifier.parse("cytavo:item.geiger" + (i + 1)), BuiltInRegistries.SOUND_EVENT.getKey(CursedSounds.GEIGER[i].get()));

		// the PWR trigger awards the criteria of its kind
		PWREventTrigger trigger = (PWREventTrigger) Registrar.registered("trigger_type").get(Identifier.parse("cytavo:pwr_event"));
		assertSame(PWRAdvancements.EVENT.get(), trigger);
		// In JSON the open kind is written "openpwr"; the parse at the end shows that plain "open"
		// is rejected.
		PWREventTrigger.Instance open = trigger.codec().parse(JsonOps.INSTANCE, JsonParser.parseString("{\"kind\": \"openpwr\"}")).getOrThrow();
		// A one-element array serves as a counter the lambda can change, since a captured local
		// must be effectively final.
		int[] awarded = {0};
		trigger.addPlayerListener(frozen, open, () -> awarded[0]++);
		// Neither the wrong kind for the listening player nor the right kind for the other player
		// awards anything, so the count stays 0 until the matching emit.
		PWRAdvancements.emit(frozen, PWREventTrigger.Kind.PWR_BLOWOUT);
		PWRAdvancements.emit(other, PWREventTrigger.Kind.OPEN);
		assertEquals(0, awarded[0]);
		PWRAdvancements.emit(frozen, PWREventTrigger.Kind.OPEN);
		assertEquals(1, awarded[0]);
		assertTrue(trigger.codec().parse(JsonOps.INSTANCE, JsonParser.parseString("{\"kind\": \"open\"}")).isError());
		// Removing the listener before discarding the player keeps the trigger from holding a
		// listener for a gone player.
		trigger.removePlayerListeners(frozen);
		frozen.discard();
		other.discard();
	}
}
