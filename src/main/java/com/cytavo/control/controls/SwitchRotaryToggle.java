/*
 * Changes only the footprint and the copy type of SwitchToggle. newControl builds a
 * SwitchRotaryToggle with the same name and registry name, so a copy keeps the 1.5 by 1.5 by 0.5
 * size.
 */
package com.cytavo.control.controls;

import com.cytavo.control.Control;
import com.cytavo.control.ControlPanel;

/**
 * A rotary toggle: a {@link SwitchToggle} on a larger, flatter base.
 */
public class SwitchRotaryToggle extends SwitchToggle {
	public SwitchRotaryToggle(String name, String registryName, ControlPanel panel) {
		super(name, registryName, panel);
	}

	@Override
	public float[] getSize() {
		return new float[]{1.5f, 1.5f, 0.5f};
	}

	@Override
	public Control newControl(ControlPanel panel) {
		return new SwitchRotaryToggle(name(), registryName, panel);
	}
}
