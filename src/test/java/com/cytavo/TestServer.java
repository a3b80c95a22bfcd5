/*
 * Holds the one MinecraftServer the tests share, plus small helpers around it. get starts the
 * example server lazily under the loader the mixin agent reports, and every other helper goes
 * through get, so any helper may be the first call. tick, player, loadAround and clearAround act
 * on the overworld. sentTo filters the packet log that PacketWire keeps, starting at an index a
 * test noted before it acted.
 */
package com.cytavo;

import com.hbm.packet.PacketWire;

import example.StartServer;
import launch.MixinAgent;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

/** The server the tests share: the addon started as the example starts it, once per JVM, under the agent's loader. */
public final class TestServer {
	/**
	 * Null until the first get and never reset, so blocks and entities left by one test stay for
	 * the next.
	 */
	private static MinecraftServer server;

	private TestServer() {}

	/**
	 * Synchronized so that two callers cannot both see null and start two servers.
	 */
	public static synchronized MinecraftServer get() {
		if (server == null)
			server = StartServer.start(MixinAgent.loader());
		return server;
	}

	/** Runs the given number of server ticks. */
	public static void tick(int ticks) {
		for (int i = 0; i < ticks; i++) get().tickServer(() -> true);
	}

	/** A player standing at x, y, z in the overworld. */
	public static ServerPlayer player(String name, double x, double y, double z) {
		ServerLevel level = get().overworld();
		ServerPlayer player = new ServerPlayer(level, name);
		player.setPos(x, y, z);
		level.addFreshEntity(player);
		return player;
	}

	/** The payloads of the type sent to the player from the given index of {@link PacketWire#sent()} on. */
	public static <T> List<T> sentTo(ServerPlayer player, Class<T> type, int from) {
		// Both calls to sent() read the log as it stands now; from must not exceed its size, or
		// subList throws.
		return PacketWire.sent().subList(from, PacketWire.sent().size()).stream()
				.filter(sent -> sent.clientbound() && sent.player() == player && type.isInstance(sent.payload()))
				.map(sent -> type.cast(sent.payload())).toList();
	}

	/** Loads the overworld's chunks within radius chunks of pos, as a player standing there would. */
	public static void loadAround(BlockPos pos, int radius) {
		ServerLevel level = get().overworld();
		// Shifting by 4 turns block coordinates into chunk coordinates; a radius of 2 loads a 5 by
		// 5 square of chunks.
		for (int x = -radius; x <= radius; x++) for (int z = -radius; z <= radius; z++) level.getChunk((pos.getX() >> 4) + x, (pos.getZ() >> 4) + z);
	}

	/** Discards every entity but the players within radius blocks of center in the overworld. */
	public static void clearAround(BlockPos center, int radius) {
		get().overworld().getEntities((Entity) null, new AABB(center).inflate(radius), entity -> !(entity instanceof ServerPlayer)).forEach(Entity::discard);
	}
}
