/*
 * Registers the Zirnox menu's screen. The raw MenuType cast satisfies the registrar, and the
 * factory casts each menu to CursedZirnoxMenu before building the screen.
 */
package com.cytavo.client;

import com.hbm.client.ClientRegistry;
import com.cytavo.client.gui.CursedZirnoxScreen;
import com.cytavo.inventory.container.CursedMenus;
import com.cytavo.inventory.container.CursedZirnoxMenu;

import net.minecraft.world.inventory.MenuType;

public final class CursedZirnoxScreens {
	private CursedZirnoxScreens() {}

	public static void register(ClientRegistry.MenuScreenRegistrar screens) {
		screens.accept((MenuType)CursedMenus.ZIRNOX.get(), (menu, inventory, title) -> new CursedZirnoxScreen((CursedZirnoxMenu)menu, inventory, title));
	}
}
