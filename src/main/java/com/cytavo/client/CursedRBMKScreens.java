/*
 * Registers the screen for the automatic RBMK control menu. The raw MenuType cast lets the
 * registrar accept it, and the factory casts each menu back to CursedRBMKAutoMenu before building
 * the screen.
 */
package com.cytavo.client;

import com.hbm.client.ClientRegistry;
import com.cytavo.client.gui.CursedRBMKAutoScreen;
import com.cytavo.inventory.container.CursedMenus;
import com.cytavo.inventory.container.CursedRBMKAutoMenu;

import net.minecraft.world.inventory.MenuType;

public final class CursedRBMKScreens {
	private CursedRBMKScreens() {}

	public static void register(ClientRegistry.MenuScreenRegistrar screens) {
		screens.accept((MenuType)CursedMenus.RBMK_CONTROL_AUTO.get(), (menu, inventory, title) -> new CursedRBMKAutoScreen((CursedRBMKAutoMenu)menu, inventory, title));
	}
}
