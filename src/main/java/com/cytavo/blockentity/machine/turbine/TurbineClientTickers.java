/*
 * Replaceable hooks that core and flywheel client ticks call through; both start as no-ops, and
 * client code may assign its own consumers.
 */
package com.cytavo.blockentity.machine.turbine;

import java.util.function.Consumer;

public final class TurbineClientTickers {
	public static Consumer<TurbineCoreBlockEntity> CORE = core -> { };
	public static Consumer<TurbineFlywheelBlockEntity> FLYWHEEL = wheel -> { };

	private TurbineClientTickers() { }

	static void tick(TurbineCoreBlockEntity core) {
		CORE.accept(core);
	}

	static void flywheel(TurbineFlywheelBlockEntity wheel) {
		FLYWHEEL.accept(wheel);
	}
}
