/*
 * Governs the meltdown pill through a per-player cooldown kept in an entity attachment. A pill
 * taken with no cooldown running starts a 72000-tick cooldown, gives 3600 ticks of mutation and
 * zeroes radiation. One taken during the cooldown hits for full max health, falls back to
 * Annihilation.kill if the player survives, and gibs them. Each normal pre-tick counts every
 * online player's cooldown down by one and keeps an overdose effect matching it until it ends.
 * register must run first, as DATA stays null until then.
 */
package com.cytavo.items.food;

import com.hbm.extprop.LivingHazards;
import com.hbm.extprop.ModEntityData;
import com.hbm.items.CreativeContents;
import com.hbm.items.weapon.sedna.factory.ConfettiUtil;
import com.hbm.platform.ServerEvents;
import com.hbm.potion.HbmPotion;
import com.cytavo.entity.effect.Annihilation;
import com.cytavo.items.CursedCreativeContents;
import com.cytavo.items.CursedItems;
import com.cytavo.lib.CursedWeaponDamageTypes;
import com.cytavo.potion.CursedEffects;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;

public final class CursedMeltdownPills {
	public static final int MUTATION_TICKS = 3600;
	public static final int COOLDOWN_TICKS = 72000;
	public static AttachmentType<State> DATA;
	public record State(int remaining) {
		public static final MapCodec<State> CODEC = RecordCodecBuilder.mapCodec(inst -> inst.group(
			Codec.intRange(0, COOLDOWN_TICKS).fieldOf("remaining").forGetter(State::remaining)
		).apply(inst, State::new));
	}
	private CursedMeltdownPills() {
	}
	public static void register() {
		DATA = ModEntityData.addonKey(Identifier.parse("cytavo:meltdown_pill_cooldown"), () -> new State(0), State.CODEC, true);
		Consumer<MinecraftServer> callback = server -> {
			if (!server.tickRateManager().runsNormally())
				return;
			for (ServerPlayer player : server.getPlayerList().getPlayers())
				tick(player);
		};
		ServerEvents.TICK_PRE.add(callback);
        CursedCreativeContents.append(CreativeContents.Tab.CONSUMABLES,() -> new ItemStack(CursedItems.PILL_MELTDOWN.get()));
	}
	public static void consume(ServerPlayer player) {
		State state = ModEntityData.getOrNull(player, DATA);
		// A missing attachment counts as an expired cooldown.
		if (state == null || state.remaining() == 0) {
			ModEntityData.set(player, DATA, new State(COOLDOWN_TICKS));
			player.addEffect(new MobEffectInstance(HbmPotion.mutation(), MUTATION_TICKS));
			LivingHazards.setRadiation(player, 0);
		} else {
			DamageSource source = CursedWeaponDamageTypes.pillMeltdown(player.level());
			player.hurtServer(player.level(), source, player.getMaxHealth());
			if (player.getHealth() > 0)
				Annihilation.kill(player.level(), player, source);
			ConfettiUtil.gib(player);
		}
	}
	public static void tick(ServerPlayer player) {
		State state = ModEntityData.getOrNull(player, DATA);
		if (state == null || state.remaining() == 0)
			return;
		int remaining = state.remaining() - 1;
		// State is an immutable record, so each tick stores a new one.
		ModEntityData.set(player, DATA, new State(remaining));
		if (remaining == 0) {
			// The overdose ends exactly when the cooldown does.
			player.removeEffect(CursedEffects.overdose());
		} else {
			MobEffectInstance effect = player.getEffect(CursedEffects.overdose());
			// Re-added, as amplifier 0 with no ambient flag or particles but an icon, only when
			// missing or over 5 ticks short of the time left, e.g. after being cleared.
			if (effect == null || effect.getDuration() < remaining - 5) {
				player.addEffect(new MobEffectInstance(
					CursedEffects.overdose(), remaining, 0,
					false, false, true
				));
			}
		}
	}
}
