/*
 * Stores the server's crater aura permission on the local player and answers whether a player has
 * it. receive ignores payloads for another dimension, or when no level or player exists; allowed
 * is false for any player other than the local one.
 */
package com.cytavo.client;

import com.cytavo.packet.CraterAuraPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

/** Applies the server's crater aura flag to the local player when the dimension matches. */
public final class CursedCraterAuraClient {

	private CursedCraterAuraClient() {
	}

	public static void receive(CraterAuraPayload payload) {
		Minecraft client = Minecraft.getInstance();
		ClientLevel level = client.level;
		if (level == null || client.player == null
				|| !level.dimension().identifier().equals(payload.dimension)) {
			return;
		}
		((CraterAuraViewer) client.player).cytavo$craterAura(payload.allowed);
	}

	public static boolean allowed(Player player) {
		return player == Minecraft.getInstance().player
				&& ((CraterAuraViewer) player).cytavo$craterAura();
	}
}
