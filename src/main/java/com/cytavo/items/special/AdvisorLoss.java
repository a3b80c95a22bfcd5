/*
 * Collects advisor-loss notices and sends them in a batch. lost may be called any number of times
 * during a tick, and the set collapses repeats for the same player. report is hooked to the
 * server's post-tick event by register. It sends each pending, still-connected player one red
 * message and one warning sound, then empties the set.
 */
package com.cytavo.items.special;

import com.hbm.platform.ServerEvents;
import com.cytavo.sound.CursedSounds;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;

/**
 * Tells a player that an Advisor they dropped was destroyed. Losses are collected while the tick
 * runs (an explosion can destroy several dropped advisors at once) and reported once per player
 * at the end of the tick.
 */
public final class AdvisorLoss {
	/** Players with a loss this tick, in the order they lost one. Touched on the server thread only. */
	private static final Set<ServerPlayer> PENDING = new LinkedHashSet<>();

	private AdvisorLoss() {
	}

	public static void register() {
		// This must run once at setup, or the pending players are never reported or cleared.
		ServerEvents.TICK_POST.add(AdvisorLoss::report);
	}

	public static void lost(ServerPlayer player) {
		// Adding a player who is already pending changes nothing, so several losses in one tick
		// give a single notice.
		PENDING.add(player);
	}

	private static void report(MinecraftServer server) {
		// Ticks with no losses return at once.
		if (PENDING.isEmpty()) return;
		for (ServerPlayer player : PENDING) {
			// A player who left in the meantime is skipped.
			if (player.isRemoved() || !server.getPlayerList().getPlayers().contains(player)) continue;
			player.sendSystemMessage(Component.translatable("item.advisor.message.lost").withStyle(ChatFormatting.RED));
			// The sound plays in the player's own level, with no player excluded.
			player.level().playSound(null, player.blockPosition(), CursedSounds.WARNING.get(), SoundSource.PLAYERS, 1F, 1F);
		}
		// The set is cleared after the loop, including players who were skipped, so nothing
		// carries into the next tick.
		PENDING.clear();
	}
}
