/*
 * Registers one criterion trigger for reactor events when the class loads, and lets server code
 * fire it for a player with an event kind.
 */
package com.cytavo.advancement;

import com.hbm.registration.Registrar;
import com.hbm.registration.RegistryHandle;
import com.cytavo.blockentity.machine.pwr.PWREventTrigger;

import net.minecraft.server.level.ServerPlayer;

public final class PWRAdvancements {
	public static final RegistryHandle<PWREventTrigger> EVENT=Registrar.registerCriterionTrigger("cytavo:pwr_event",new PWREventTrigger());
	private PWRAdvancements() {}

	/**
	 * Empty, but calling it forces class initialization, which runs the EVENT registration above.
	 */
	public static void register() {}
	public static void emit(ServerPlayer player, PWREventTrigger.Kind kind) {
		EVENT.get().trigger(player,kind);
	}
}
