/*
 * Holds the last seismic value and automatic flag synced for one dimension. receive stores them
 * only when the payload matches the loaded level's dimension, the readers fall back to 0 and false
 * once the level is in another dimension, and clear resets all three fields.
 */
package com.cytavo.client;

import com.cytavo.packet.SeismicSyncPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.Identifier;

public final class SeismicClientState {
	private static Identifier dimension;
	private static float seismic;
	private static boolean automatic;

	private SeismicClientState() {
	}

	public static void receive(SeismicSyncPayload payload) {
		ClientLevel level = Minecraft.getInstance().level;
		if (level == null || !level.dimension().identifier().equals(payload.dimension))
			return;
		dimension = payload.dimension;
		seismic = payload.seismic;
		automatic = payload.automatic;
	}

	private static boolean current() {
		ClientLevel level = Minecraft.getInstance().level;
		// After clear, dimension is null and equals returns false.
		return level != null && level.dimension().identifier().equals(dimension);
	}

	public static float value() {
		return current() ? seismic : 0f;
	}

	public static boolean automatic() {
		return current() && automatic;
	}

	public static void clear() {
		dimension = null;
		seismic = 0f;
		automatic = false;
	}
}
