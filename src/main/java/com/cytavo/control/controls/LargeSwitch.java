/*
 * Inherits the IS_ON toggle and level animation of LevelSwitch and only sets a 6 by 6 by 1
 * footprint.
 */
package com.cytavo.control.controls;

import com.cytavo.control.ControlPanel;

/**
 * A large panel switch, a {@link LevelSwitch}.
 */
public class LargeSwitch extends LevelSwitch {
	public LargeSwitch(String name, String registryName, ControlPanel panel) {
		super(name, registryName, panel);
	}

	@Override
	public float[] getSize() {
		return new float[]{6f, 6f, 1f};
	}
}
