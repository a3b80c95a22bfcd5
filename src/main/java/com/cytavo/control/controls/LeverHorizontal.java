/*
 * Uses LevelSwitch unchanged apart from its footprint: 2 wide, 1 tall and 1 deep, the transpose of
 * LeverVertical.
 */
package com.cytavo.control.controls;

import com.cytavo.control.ControlPanel;

/**
 * A lever that throws sideways, a {@link LevelSwitch}.
 */
public class LeverHorizontal extends LevelSwitch {
	public LeverHorizontal(String name, String registryName, ControlPanel panel) {
		super(name, registryName, panel);
	}

	@Override
	public float[] getSize() {
		return new float[]{2f, 1f, 1f};
	}
}
