package com.cytavo.blockentity.machine;

import com.cytavo.data.CursedMachineData;

/** Whether the Zirnox is enabled by the machine settings. */
public final class ZirnoxMode {
	private ZirnoxMode() { }

	/**
	 * The setting disables the reactor, so its value is inverted here.
	 */
	public static boolean enabled() {
		return !CursedMachineData.DISABLE_ZIRNOX.get();
	}
}
