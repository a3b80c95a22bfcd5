/*
 * Tests item hazards on live players: the radiation dose from a carried stack, split into bands
 * and raised by burnt skin; extra pointed hits from sharp items after a fall; hazard tooltip
 * lines; and cleanup of queued hits and skin grades. Each test builds its own player at its own x
 * through the local player helper, so tests do not share entities. dose measures only the change
 * in radiation over twenty ticks, so earlier exposure drops out of each check.
 */
package com.cytavo.hazard;

import static com.cytavo.TestServer.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.items.CursedItems;
import com.cytavo.packet.CursedAdvisorWarningPayload;
import com.cytavo.potion.CursedSkinDamage;
import com.hbm.extprop.LivingHazards;
import com.hbm.packet.PacketWire;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import org.junit.jupiter.api.Test;

class HazardsTest {
	private static final ServerLevel LEVEL = TestServer.get().overworld();

	/**
	 * Builds the player directly at y 200 and z 0 with the flying ability set, and adds it to the
	 * shared level.
	 */
	static ServerPlayer player(String name, double x) {
		ServerPlayer player = new ServerPlayer(LEVEL, name);
		player.setPos(x, 200, 0);
		player.getAbilities().flying = true;
		LEVEL.addFreshEntity(player);
		return player;
	}

	/**
	 * Looks the item up in the registry by its namespaced id.
	 */
	static ItemStack stack(String id, int count) {
		return new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(id)), count);
	}

	/** The dose the carried stack gives over 20 ticks (four hazard updates). */
	static double dose(ServerPlayer player) {
		// Only the difference is returned, so dose from earlier checks does not count toward this
		// one.
		double before = LivingHazards.radiation(player);
		tick(20);
		return LivingHazards.radiation(player) - before;
	}

	@Test
	void carriedRadiationDosesByBandAndBurntSkinLetsAlphaIn() {
		ServerPlayer player = player("partc_hazard_carrier", 115_000.5);
		player.getInventory().setItem(0, stack("hbm:ingot_uranium235", 2));
		// Uranium-235 is 0.85 alpha and 0.15 gamma; on healthy skin only a twentieth of the gamma
		// counts: 2 x 0.15 x 0.05 per update.
		assertEquals(4 * 2 * 0.15 * 0.05, dose(player), 1e-6);
		// Skin burnt to grade 3 lets the alpha through at 1.5 (at full health); the advisor warns.
		PacketWire.sent().clear();
		CursedSkinDamage.hurtSkin(player, 3);
		assertEquals(3, CursedSkinDamage.getSkinDamage(player));
		assertFalse(TestServer.sentTo(player, CursedAdvisorWarningPayload.class, 0).isEmpty());
		// 4 x 2 x (0.0075 + 1.275) = 10.26; the gamma term is unchanged and the alpha now adds
		// 0.85 x 1.5 per ingot.
		assertEquals(4 * 2 * (0.15 * 0.05 + 0.85 * 1.5), dose(player), 1e-6);
		// The addon's fuel rods carry their own spectra: HEU-233 is half of uranium-233.
		player.getInventory().setItem(0, new ItemStack(CursedItems.CYTAVO_ROD_HEU233.get()));
		// The skin is still at grade 3, so one rod gives 4 x (0.0125 + 3.375) = 13.55.
		assertEquals(4 * (0.25 * 0.05 + 2.25 * 1.5), dose(player), 1e-6);
	}

	@Test
	void sharpItemsAddPointedHitsAfterAFall() {
		ServerPlayer player = player("partc_hazard_shards", 115_010.5);
		player.getInventory().setItem(0, new ItemStack(CursedItems.LWR_SHARD.get(), 4));
		float health = player.getHealth();
		player.hurtServer(LEVEL, LEVEL.damageSources().source(DamageTypes.FALL), 4);
		// The fall damage itself lands at once, and the shards have added nothing yet.
		assertEquals(health - 4, player.getHealth(), 1e-4);
		// Four shards of level 50: 4 x (2.0 x 0.25 + 0.5 x 0.75) = 3.5 more, a tick later.
		tick(1);
		// In all the player has lost 7.5: the 4 from the fall and 3.5 from the shards.
		assertEquals(health - 7.5, player.getHealth(), 1e-4);
	}

	@Test
	void tooltipShowsEachBandAStackScaledBandDropsOut() {
		ServerPlayer player = player("partc_hazard_reader", 115_020.5);
		List<Component> lines = new ArrayList<>();
		CursedHazardTooltip.append(stack("hbm:ingot_uranium235", 3), player, lines);
		// The band rates shown for three ingots are the per-ingot values, 0.85 and 0.15; a stack
		// line follows them.
		assertEquals(List.of("[trait.radioactive]", "cytavo.hazard.radiation.alpha: 0.85 RAD/s", "cytavo.hazard.radiation.gamma: 0.15 RAD/s",
				"cytavo.hazard.radiation.stack"), lines.stream().map(Component::getString).toList());
		// A stack's custom data scales its bands by name; a band scaled to nothing is left out.
		ItemStack tagged = stack("hbm:ingot_uranium235", 1);
		CompoundTag scale = new CompoundTag();
		scale.putDouble("gamma", 0);
		scale.putDouble("alpha", 2);
		tagged.set(DataComponents.CUSTOM_DATA, CustomData.of(scale));
		lines.clear();
		CursedHazardTooltip.append(tagged, player, lines);
		// Alpha doubles to 0.85 x 2 = 1.7, gamma scaled to 0 has no line, and a single item has no
		// stack line.
		assertEquals(List.of("[trait.radioactive]", "cytavo.hazard.radiation.alpha: 1.7 RAD/s"), lines.stream().map(Component::getString).toList());
	}

	@Test
	void queuedSharpHitsLeaveWithTheirTargetAndSkinHealsOneGradeAtATime() {
		ServerPlayer player = player("partc_hazard_leaver", 115_030.5);
		player.getInventory().setItem(0, new ItemStack(CursedItems.LWR_SHARD.get()));
		player.hurtServer(LEVEL, LEVEL.damageSources().source(DamageTypes.FALL), 4);
		// One shard and one fall queue exactly one hit.
		assertEquals(1, player.cursed$sharpHits().size());
		// Discarding the player must clear both its own queue and the level's set of targets.
		player.discard();
		assertTrue(player.cursed$sharpHits().isEmpty());
		assertFalse(LEVEL.cytavo$sharpTargets().contains(player));
		ServerPlayer burnt = player("partc_hazard_burnt", 115_040.5);
		CursedSkinDamage.hurtSkin(burnt, 3);
		// A lower grade applied after a higher one does not lower it: the skin stays at 3.
		CursedSkinDamage.hurtSkin(burnt, 1);
		assertEquals(3, CursedSkinDamage.getSkinDamage(burnt));
		burnt.removeEffect(BuiltInRegistries.MOB_EFFECT.wrapAsHolder(CursedSkinDamage.EFFECT.get()));
		// With the effect removed the grade reads 0 at once, but on the next tick it comes back
		// one grade lower, at 2.
		assertEquals(0, CursedSkinDamage.getSkinDamage(burnt));
		tick(1);
		assertEquals(2, CursedSkinDamage.getSkinDamage(burnt));
	}
}
