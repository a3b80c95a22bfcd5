/*
 * Holds the latest fallout snapshot for each client level and answers density queries. initialize
 * routes payloads to receive, which stores the fields, the server game time and the local arrival
 * tick in the level's LevelState; queries advance density by the ticks elapsed since arrival.
 */
package com.cytavo.client;

import com.hbm.util.GameTime;
import com.cytavo.handler.fallout.FalloutField;
import com.cytavo.packet.FalloutSnapshotPayload;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

import org.jspecify.annotations.Nullable;

public final class FalloutFieldsClient {
	private FalloutFieldsClient() {}

	public static void initialize() {
		FalloutSnapshotPayload.CLIENT = FalloutFieldsClient::receive;
	}

	private static void receive(FalloutSnapshotPayload payload) {
		// A snapshot is applied only while a level is loaded and its dimension matches the
		// payload's.
		if (Minecraft.getInstance().level == null
				|| !Minecraft.getInstance().level.dimension().identifier().equals(payload.dimension)) return;
		LevelState levelState = CursedClientLevel.of(Minecraft.getInstance().level).cytavo$fallout();
		// Ignore snapshots older than the one already applied
		if (payload.gameTime < levelState.serverTick) return;
		levelState.fields = payload.fields;
		levelState.receivedTick = GameTime.ticks();
		levelState.serverTick = payload.gameTime;
	}

	public static List<FalloutField> fields(ClientLevel level) {
		return CursedClientLevel.of(level).cytavo$fallout().fields;
	}

	public static long additionalTicks(ClientLevel level) {
		return Math.max(0L, GameTime.ticks() - CursedClientLevel.of(level).cytavo$fallout().receivedTick);
	}

	public static @Nullable FalloutField densest(ClientLevel level, double x, double z) {
		long additional = additionalTicks(level);
		FalloutField selected = null;
		double highest = 0D;
		for (FalloutField field : fields(level)) {
			if (!field.contains(x, z)) continue;
			double density = field.density(additional) * field.distanceMultiplier(x, z);
			// A tie goes to the later field in the list, and a containing field with zero density
			// can still be returned.
			if (density >= highest) {
				selected = field;
				highest = density;
			}
		}
		return selected;
	}

	public static final class LevelState {
		private List<FalloutField> fields = List.of();
		private long receivedTick;
		/**
		 * Starts at the minimum so the first snapshot always passes the staleness check.
		 */
		private long serverTick = Long.MIN_VALUE;
	}
}
