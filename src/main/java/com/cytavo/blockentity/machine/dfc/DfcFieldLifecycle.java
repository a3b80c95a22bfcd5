/*
 * Each time a server level loads, the field entries of its dimension are removed from the shared
 * static map, so entries from before the load don't carry into it.
 */
package com.cytavo.blockentity.machine.dfc;

import com.hbm.entity.logic.NukeExplosionMK3Entity;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLevelEvents;
import net.minecraft.server.level.ServerLevel;

public final class DfcFieldLifecycle {
	private DfcFieldLifecycle() {}

	/**
	 * Each call registers another listener, so this should run once.
	 */
	public static void register() {
		ServerLevelEvents.LOAD.register((server, level) -> levelLoaded(level));
	}

	public static void levelLoaded(ServerLevel level) {
		NukeExplosionMK3Entity.at.keySet().removeIf(entry -> entry.dim() == level.dimension());
	}
}
