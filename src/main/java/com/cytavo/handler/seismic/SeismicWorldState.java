/*
 * Runs the per-tick seismic work on the server and keeps clients told of it. Placements and
 * neighbour changes push packed positions into each level's queue, and beforeImpactTick drains
 * those queues into StructuralIntegrity. It then settles each level's seismic value according to
 * whether TomSaveData reports fire. After each tick, sync sends a player a payload only when their
 * dimension, seismic value or automatic flag differs from the last one sent.
 */
package com.cytavo.handler.seismic;

import com.hbm.handler.ImpactWorldHandler;
import com.hbm.packet.PacketWire;
import com.hbm.platform.PlayerLevelChange;
import com.hbm.platform.ServerEvents;
import com.hbm.saveddata.TomSaveData;
import com.cytavo.packet.SeismicCollapsePayload;
import com.cytavo.packet.SeismicSyncPayload;
import com.cytavo.saveddata.SeismicWorldData;

import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;

public final class SeismicWorldState {
	/**
	 * Last values sent to a player; record equality lets sync skip players whose values are
	 * unchanged.
	 */
	private record Snapshot(Identifier dimension,float seismic,boolean automatic) {}
	private static final Map<UUID,Snapshot> SENT = new HashMap<>();
	private SeismicWorldState() {}

	public static void register() {
		SeismicSyncPayload.register();
		SeismicCollapsePayload.register();
		// Removing a player's entry on join, respawn, level change or disconnect forces the next
		// sync to send again.
		Consumer<ServerPlayer> quit = player -> SENT.remove(player.getUUID());
		ServerEvents.JOIN.add(quit);
		ServerEvents.RESPAWN.add(quit);
		PlayerLevelChange levelChange = (player,from,to) -> SENT.remove(player.getUUID());
		ServerEvents.LEVEL_CHANGE.add(levelChange);
		ServerEvents.DISCONNECT.add(quit);
		Consumer<MinecraftServer> stop = server -> SENT.clear();
		ServerEvents.STOPPING.add(stop);
		Consumer<MinecraftServer> tick = SeismicWorldState::sync;
		ServerEvents.TICK_POST.add(tick);
	}

	/**
	 * Processes queued structural checks, then settles the seismic value of each level.
	 */
	public static void beforeImpactTick(MinecraftServer server){
		// On ticks the impact handler does not simulate, neither the drain nor the settling runs.
		if (!ImpactWorldHandler.simulationTick(server)) return;
		StructuralIntegrity.beginTick(server);
		for (ServerLevel level : server.getAllLevels()) {
			LongLinkedOpenHashSet queued = level.cytavo$seismicQueue();
			if (queued.isEmpty()) continue;
			// The set is copied and cleared before handling, so positions queued during handling
			// wait for the next tick. The set ignores duplicates and keeps insertion order.
			long[] queue = queued.toLongArray();
			queued.clear();
			for (long pos : queue)
				StructuralIntegrity.handleBlock(level,BlockPos.of(pos));
		}

		for (ServerLevel level : server.getAllLevels()) {
			TomSaveData des = TomSaveData.getExisting(level);
			SeismicWorldData seismic = SeismicWorldData.existing(level);
			// Seismic data is created only while fire is above 0, and a level with neither fire
			// nor data is skipped.
			if (des != null&&des.fire>0) {
				if (seismic == null) seismic = SeismicWorldData.get(level);
				seismic.settle(true);
			} else if (seismic!=null)
				seismic.settle(false);
		}
	}
	private static void queue(ServerLevel level,BlockPos position) {
		level.cytavo$seismicQueue().add(position.asLong());
	}
	public static void placed(ServerLevel level,BlockPos position) {
		SeismicWorldData data = SeismicWorldData.existing(level);
		if (data != null && data.value() > 0) // we only need to queue when it's actively doing impact propagation stuff
			queue(level,position);
	}

	/** Queues the position and its direct neighbours, except the omitted side. */
	public static void neighbors(ServerLevel level,BlockPos position,@Nullable Direction omitted) {
		// Queues seven positions when nothing is omitted, six when a side is.
		if (!SeismicConfig.automatic()) return;
		queue(level,position);
		for (Direction direction : Direction.values())
			if (direction != omitted) queue(level, position.relative(direction));
	}

	private static void sync(MinecraftServer server) {
		boolean automatic = SeismicConfig.automatic();
		for (var player : server.getPlayerList().getPlayers()) {
			SeismicWorldData data = SeismicWorldData.existing(player.level());
			var snapshot = new Snapshot(
				player.level().dimension().identifier(), data == null ? 0 : data.value(), automatic);
			// put returns the previous snapshot, so an equal one means nothing to send; a first
			// entry returns null and always sends.
			if (snapshot.equals(SENT.put(player.getUUID(),snapshot))) continue;
			PacketWire.sendTo(new SeismicSyncPayload(
				snapshot.dimension(),snapshot.seismic(),snapshot.automatic()),player);
		}
	}
}
