/*
 * Keeps all of Dial's state and behaviour and only fixes the footprint at 2 by 2 by 0.25.
 */
package com.cytavo.control.controls;

import com.cytavo.control.ControlPanel;

/**
 * A square {@link Dial}.
 */
public class DialSquare extends Dial {
	public DialSquare(String name, String registryName, ControlPanel panel) {
		super(name, registryName, panel);
	}

	@Override
	public float[] getSize() {
		return new float[]{2f, 2f, 0.25f};
	}
}
