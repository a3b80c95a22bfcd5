/*
 * Server-side entry point that picks and opens the right APR menu and registers the two APR
 * payload types.
 */
package com.cytavo.inventory.container;

import com.cytavo.blockentity.machine.apr.APRCoreBlockEntity;
import com.cytavo.packet.APRConfigurationPayload;
import com.cytavo.packet.APRControlPayload;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/** Opens the main menu for an assembled core, otherwise the configuration menu. */
public final class APRMenus {
	private APRMenus() {}

	public static void open(Player player, APRCoreBlockEntity core) {
		// Client calls and spectators are ignored. syncTo runs before the menu opens so the client
		// has the core's state first, and assembled decides between the main and configuration
		// menus.
		if (!(player instanceof ServerPlayer server) || player.isSpectator()) return;
		core.syncTo(server);
		(core.assembled() ? CursedMenus.APR_MAIN : CursedMenus.APR_CONFIGURATION).open(player, core);
	}

	public static void register() {
		APRConfigurationPayload.register();
		APRControlPayload.register();
	}
}
