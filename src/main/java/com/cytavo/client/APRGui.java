/*
 * Binds the APR configuration and main menu types to their screens through constructor references
 * on the client menu-screen registrar.
 */
package com.cytavo.client;

import com.hbm.client.ClientRegistry;
import com.cytavo.client.gui.APRConfigurationScreen;
import com.cytavo.client.gui.APRMainScreen;
import com.cytavo.inventory.container.CursedMenus;

public final class APRGui {

	private APRGui() {
	}

	public static void register(ClientRegistry.MenuScreenRegistrar registrar) {
		registrar.accept(CursedMenus.APR_CONFIGURATION.get(), APRConfigurationScreen::new);
		registrar.accept(CursedMenus.APR_MAIN.get(), APRMainScreen::new);
	}
}
