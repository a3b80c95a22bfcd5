/*
 * Remembers, per player UUID, the game time of that player's most recent death, stored as a map
 * with string UUID keys. died records into the data of the player's own level, and lastDeath reads
 * it back.
 */
package com.cytavo.saveddata;

import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class PlayerDeaths extends SavedData {
	private static final Codec<PlayerDeaths> CODEC = Codec.unboundedMap(UUIDUtil.STRING_CODEC, Codec.LONG)
			.xmap(PlayerDeaths::new, deaths -> deaths.ticks);
	public static final SavedDataType<PlayerDeaths> TYPE = new SavedDataType<>(
			Identifier.parse("cytavo:player_deaths"), PlayerDeaths::new, CODEC, null);
	private final Map<UUID, Long> ticks;

	public PlayerDeaths() {
		this(Map.of());
	}

	private PlayerDeaths(Map<UUID, Long> ticks) {
		// Copied into a HashMap so record can insert even when given the immutable Map.of().
		this.ticks = new HashMap<>(ticks);
	}

	public static PlayerDeaths get(ServerLevel level) {
		return level.getDataStorage().computeIfAbsent(TYPE);
	}

	public static void died(Player player) {
		// The cast requires a server-side player.
		var level = (ServerLevel) player.level();
		get(level).record(player.getUUID(), level.getGameTime());
	}

	public long lastDeath(UUID player) {
		// 0 stands for no recorded death.
		return this.ticks.getOrDefault(player, 0L);
	}

	public void record(UUID player, long tick) {
		this.ticks.put(player, tick);
		this.setDirty();
	}
}
