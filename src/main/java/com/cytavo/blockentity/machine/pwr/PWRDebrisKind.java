package com.cytavo.blockentity.machine.pwr;

/// Model variants used when a destroyed assembly emits falling blocks.
public enum PWRDebrisKind {
	BLANK(1),
	CONCRETE(4),
	SHRAPNEL(1),
	GRAPHITE(1),
	CONTROL_FRAME(2),
	CONTROL_ROD(1),
	CHANNEL_3X(1),
	CHANNEL_1X(1);

	/**
	 * Relative weight per variant, e.g. CONCRETE at 4 against 1 for most.
	 */
	public final double weight;

	PWRDebrisKind(double weight) {
		this.weight = weight;
	}
}
