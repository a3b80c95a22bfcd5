/*
 * Registers the DFC settings network payload when register() is called.
 */
package com.cytavo.inventory.container;

import com.cytavo.packet.DfcSettingsPayload;

public final class DfcMenus {
	private DfcMenus() {
	}

	public static void register() {
		DfcSettingsPayload.register();
	}
}
