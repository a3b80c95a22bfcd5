/*
 * Binds the two AMS menu types to their screens. Each factory casts the generic menu to its
 * concrete class, so the menu created for each type must be of that class.
 */
package com.cytavo.client;

import com.hbm.client.ClientRegistry;
import com.cytavo.client.gui.AMSBaseScreen;
import com.cytavo.client.gui.AMSDriverScreen;
import com.cytavo.inventory.container.AMSBaseMenu;
import com.cytavo.inventory.container.AMSDriverMenu;
import com.cytavo.inventory.container.CursedMenus;

/** Client-only AMS screen wiring. */
public final class AMSGui {

	private AMSGui() {
	}

	public static void register(ClientRegistry.MenuScreenRegistrar registrar) {
		registrar.accept(CursedMenus.AMS_BASE.get(),
				(menu, inv, title) -> new AMSBaseScreen((AMSBaseMenu) menu, inv, title));
		registrar.accept(CursedMenus.AMS_DRIVER.get(),
				(menu, inv, title) -> new AMSDriverScreen((AMSDriverMenu) menu, inv, title));
	}
}
