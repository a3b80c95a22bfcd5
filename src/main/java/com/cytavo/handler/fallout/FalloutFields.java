/*
 * Stores fallout fields per level in FalloutSavedData and keeps each dimension's players in step
 * with them. register wires the payload and server events. add and expireCovering change the data
 * and resend immediately. The post-tick hook advances every level and resends whenever tick
 * reports a change. Each send carries the dimension id, the game time and the full field list.
 */
package com.cytavo.handler.fallout;

import com.hbm.packet.PacketWire;
import com.hbm.packet.PayloadHandlerThread;
import com.hbm.platform.Network;
import com.hbm.platform.ServerEvents;
import com.cytavo.packet.FalloutSnapshotPayload;
import com.cytavo.saveddata.FalloutSavedData;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side fallout fields: saved-data access, ticking, and per-dimension snapshots sent to clients on join, respawn, level change and on every change.
 */
public final class FalloutFields {

	private FalloutFields() {
	}

	public static void register() {
		// The client handles the snapshot payload on the main thread.
		Network.clientbound.add(new Network.Registration<>(
			FalloutSnapshotPayload.TYPE,
			FalloutSnapshotPayload.STREAM_CODEC,
			FalloutSnapshotPayload::handle,
			PayloadHandlerThread.MAIN));
		ServerEvents.JOIN.add(FalloutFields::sendTo);
		ServerEvents.RESPAWN.add(FalloutFields::sendTo);
		ServerEvents.LEVEL_CHANGE.add((player, origin, destination) -> sendTo(player));
		ServerEvents.TICK_POST.add(server -> {
			// Fields do not advance while the tick rate manager is not running normally, for
			// example when the game is frozen.
			if (!server.tickRateManager().runsNormally()) return;
			for (ServerLevel level : server.getAllLevels()) {
				// get rather than computeIfAbsent, so levels that never had fallout get no saved
				// data.
				FalloutSavedData data = level.getDataStorage().get(FalloutSavedData.TYPE);
				if (data != null && data.tick(level)) synchronize(level, data);
			}
		});
	}

	public static FalloutField add(ServerLevel level, double x, double z, double radius) {
		FalloutField field = new FalloutField(x, z, radius, 0);
		// This is the only shown path that creates the saved data. New fields start with elapsed
		// 0.
		FalloutSavedData data = level.getDataStorage().computeIfAbsent(FalloutSavedData.TYPE);
		data.add(field);
		synchronize(level, data);
		return field;
	}

	public static List<FalloutField> fields(ServerLevel level) {
		FalloutSavedData data = level.getDataStorage().get(FalloutSavedData.TYPE);
		// Returns an empty immutable list when the level has no saved data.
		return data == null ? List.of() : data.fields();
	}

	public static void expireCovering(ServerLevel level, double x, double z) {
		FalloutSavedData data = level.getDataStorage().get(FalloutSavedData.TYPE);
		// Resends only when expireCovering reports a change.
		if (data != null && data.expireCovering(x, z))
			synchronize(level, data);
	}

	/**
	 * Broadcasts to every player in the level's dimension and then marks the data as synchronised.
	 */
	private static void synchronize(ServerLevel level, FalloutSavedData data) {
		PacketWire.sendToDimension(new FalloutSnapshotPayload(
			level.dimension().identifier(), level.getGameTime(), data.fields()), level);
		data.synchronizedNow();
	}
	/**
	 * Sends to a single player and reads the fields through fields(), which tolerates missing
	 * data. It does not call synchronizedNow.
	 */
	private static void sendTo(ServerPlayer player) {
		ServerLevel level = player.level();
		PacketWire.sendTo(new FalloutSnapshotPayload(
			level.dimension().identifier(), level.getGameTime(), fields(level)), player);
	}
}
