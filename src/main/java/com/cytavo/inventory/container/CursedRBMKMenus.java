/*
 * Registers the RBMK acknowledge and scram network payloads when register() is called; it keeps no
 * state.
 */
package com.cytavo.inventory.container;

import com.cytavo.packet.CursedRBMKAcknowledgePayload;
import com.cytavo.packet.CursedRBMKScramPayload;

public final class CursedRBMKMenus {
	private CursedRBMKMenus() {
	}

	public static void register() {
		CursedRBMKAcknowledgePayload.register();
		CursedRBMKScramPayload.register();
	}
}
