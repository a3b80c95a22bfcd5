package com.cytavo.world;

import com.hbm.packet.PacketWire;
import com.hbm.platform.ServerEvents;
import com.hbm.world.biome.NtmBiomes;
import com.cytavo.packet.CraterAuraPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Decides on the server whether a player's client may render the crater atmosphere, and sends the answer to the
 * client whenever it changes.
 */
public final class CursedCraterAura {
	private CursedCraterAura() { }

	public static void register() {
		CraterAuraPayload.register();
		// Each of these resets the stored answer, so the next publish compares against fresh
		// state.
		ServerEvents.JOIN.add(CursedCraterAura::reset);
		ServerEvents.RESPAWN.add(CursedCraterAura::reset);
		ServerEvents.LEVEL_CHANGE.add((player, origin, destination) -> reset(player));
		// Runs for every player after each server tick; publish sends only on change.
		ServerEvents.TICK_POST.add(server -> {
			for (ServerPlayer player : server.getPlayerList().getPlayers())
				publish(player);
		});
	}

	private static void reset(ServerPlayer player) {
		player.aura$reset();
	}

	public static boolean eligible(ServerPlayer player) {
		ServerLevel level = player.level();
		BlockPos pos = player.blockPosition();
		// getChunkNow never loads a chunk, so an unloaded column means not eligible.
		LevelChunk column = level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
		if (column == null)
			return false;
		// Underground, the level's record of generated crater terrain decides.
		if (CursedCraterExposure.underground(player, column))
			return level.aura$generatedCrater(pos);
		// Above ground, every chunk within two blocks of the player must be loaded before the biome is trusted.
		int west = pos.getX() - 2 >> 4;
		int east = pos.getX() + 2 >> 4;
		int north = pos.getZ() - 2 >> 4;
		int south = pos.getZ() + 2 >> 4;
		for (int x = west; x <= east; x++)
			for (int z = north; z <= south; z++)
				if (level.getChunkSource().getChunkNow(x, z) == null)
					return false;
		Holder<Biome> biome = level.getBiome(pos);
		return biome.is(NtmBiomes.CRATER) || biome.is(NtmBiomes.CRATER_INNER);
	}

	public static void publish(ServerPlayer player) {
		CursedCraterAuraPlayer state = (CursedCraterAuraPlayer)player;
		// Nothing is sent until the client has reported that it is ready.
		if (!state.aura$clientReady())
			return;
		Identifier dimension = player.level().dimension().identifier();
		boolean allowed = eligible(player);
		// Repeats are skipped: a packet goes out only when the dimension or the answer differs
		// from the last one sent.
		if (dimension.equals(state.aura$dimension()) && allowed == state.aura$allowed())
			return;
		// Recorded before sending, so the next tick compares against this answer.
		state.aura$published(dimension, allowed);
		PacketWire.sendTo(new CraterAuraPayload(dimension, allowed), player);
	}
}
