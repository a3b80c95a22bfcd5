/*
 * Keeps clients in step with the server's cataclysm setting and spawns a burning FOEQ satellite
 * above dying entities while it is on.
 */
package com.cytavo.handler.cataclysm;

import com.hbm.entity.ModEntities;
import com.hbm.entity.projectile.BurningFOEQEntity;
import com.hbm.packet.PacketWire;
import com.hbm.platform.ServerEvents;
import com.cytavo.packet.CataclysmSyncPayload;
import com.cytavo.world.CursedWorldServerConfig;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/**
 * When enabled, spawns a burning FOEQ satellite high in the sky above any entity that dies.
 */
public final class Cataclysm {
	/**
	 * Last value broadcast to all players. The tick handler compares the config against it so that
	 * a packet goes out only when the setting flips.
	 */
	private static boolean published;

	private Cataclysm() {
	}

	public static void register() {
		CataclysmSyncPayload.register();
		// A joining player gets the current value directly, because the tick broadcast only fires
		// on changes.
		ServerEvents.JOIN.add(player -> PacketWire.sendTo(new CataclysmSyncPayload(CursedWorldServerConfig.cataclysm()), player));
		ServerEvents.TICK_POST.add(server -> {
			boolean enabled = CursedWorldServerConfig.cataclysm();
			if (published == enabled) return;
			published = enabled;
			PacketWire.sendToAll(new CataclysmSyncPayload(enabled));
		});
		// Reset on stop so that a later server start with cataclysm enabled broadcasts true on its
		// first tick.
		ServerEvents.STOPPING.add(server -> published = false);
	}
	/**
	 * Skips client levels, spectators and the disabled case. The satellite takes the victim's X
	 * and Z at Y 500, with zero yaw and pitch.
	 */
	public static void died(LivingEntity victim) {
		if (!(victim.level() instanceof ServerLevel level)) return;
		if (victim.isSpectator() || !CursedWorldServerConfig.cataclysm()) return;
		BurningFOEQEntity satellite = new BurningFOEQEntity(ModEntities.BURNING_FOEQ.get(), level);
		satellite.snapTo(victim.getX(), 500, victim.getZ(), 0, 0);
		level.addFreshEntity(satellite);
	}
}
