/*
 * Binds the slop reactor menu type to SlopScreen, so opening that menu on the client shows this
 * screen.
 */
package com.cytavo.client;

import com.hbm.client.ClientRegistry;
import com.cytavo.client.gui.SlopScreen;
import com.cytavo.inventory.container.CursedMenus;

public final class SlopGui {
	private SlopGui() {}

	public static void register(ClientRegistry.MenuScreenRegistrar registrar) {
		registrar.accept(CursedMenus.SLOP_REACTOR.get(), SlopScreen::new);
	}
}
