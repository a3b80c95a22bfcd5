/*
 * Uses LevelSwitch unchanged apart from its footprint: 1 wide, 2 tall and 1 deep, the transpose of
 * LeverHorizontal.
 */
package com.cytavo.control.controls;

import com.cytavo.control.ControlPanel;

/**
 * A lever that throws forward and back, a {@link LevelSwitch}.
 */
public class LeverVertical extends LevelSwitch {
	public LeverVertical(String name, String registryName, ControlPanel panel) {
		super(name, registryName, panel);
	}

	@Override
	public float[] getSize() {
		return new float[]{1f, 2f, 1f};
	}
}
