package com.cytavo.handler.cataclysm;

import com.cytavo.packet.CataclysmSyncPayload;

/**
 * Client-side copy of whether cataclysm is enabled on the server.
 */
public final class CataclysmClientState {
	/**
	 * False until a sync payload arrives, and again after clear.
	 */
	private static boolean enabled;

	private CataclysmClientState() {
	}


	public static boolean enabled() {
		return enabled;
	}
	public static void receive(CataclysmSyncPayload payload) {
		enabled = payload.enabled;
	}
	public static void clear() {
		enabled = false;
	}
}
