/*
 * Only the footprint differs from Dial: 4 wide, 2.5 tall and 0.25 deep, larger than DialSquare in
 * both directions.
 */
package com.cytavo.control.controls;

import com.cytavo.control.ControlPanel;

/**
 * A wide {@link Dial}.
 */
public class DialLarge extends Dial {
	public DialLarge(String name, String registryName, ControlPanel panel) {
		super(name, registryName, panel);
	}

	@Override
	public float[] getSize() {
		return new float[]{4f, 2.5f, 0.25f};
	}
}
