package com.cytavo.blocks.machine.storage;

import com.cytavo.packet.CrateLabelPayload;

/** Registers the crate label payload. */
public final class CrateLabelContent {

	private CrateLabelContent() {}

	public static void register() {
		// The payload must be registered before crate labels can be sent.
		CrateLabelPayload.register();
	}
}
