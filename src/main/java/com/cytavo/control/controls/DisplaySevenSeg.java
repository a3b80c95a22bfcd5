/*
 * Holds a numeric reading plus display settings for a seven-segment readout. configsChanged copies
 * colour, digit count and number base from configs into fields. fillBox widens the one-digit size
 * from getSize into a box covering the whole digit row. Colour channels here run from 0 to 1.
 */
package com.cytavo.control.controls;

import com.cytavo.control.Control;
import com.cytavo.control.ControlPanel;
import com.cytavo.control.types.DataValueBoolean;
import com.cytavo.control.types.DataValueFloat;

/**
 * Shows NUMBER_VALUE on DIGIT_COUNT seven-segment digits, decimal or hexadecimal. The first digit
 * sits at the position and further digits extend to the left, each overlapping the previous one
 * by 0.125.
 */
public class DisplaySevenSeg extends Control {
	/**
	 * Each further digit therefore advances size[0] - OVERLAP = 0.875 units to the left.
	 */
	private static final float OVERLAP = 0.125f;
	public final float[] color = new float[3];
	public boolean isDecimal;
	private int digitCount;

	public DisplaySevenSeg(String name, String registryName, ControlPanel panel) {
		super(name, registryName, panel);
		declareVariable(InstrumentValues.NUMBER_VALUE, new DataValueFloat(0));
		declareConfig(InstrumentValues.COLOR_R, new DataValueFloat(1));
		declareConfig(InstrumentValues.COLOR_G, new DataValueFloat(0));
		declareConfig(InstrumentValues.COLOR_B, new DataValueFloat(0));
		declareConfig(InstrumentValues.DIGIT_COUNT, new DataValueFloat(3));
		declareConfig(InstrumentValues.IS_DECIMAL, new DataValueBoolean(true));
		configsChanged();
	}

	@Override
	protected void configsChanged() {
		InstrumentNodes.numberConfig(this, InstrumentValues.COLOR_R, 0, 1);
		InstrumentNodes.numberConfig(this, InstrumentValues.COLOR_G, 0, 1);
		InstrumentNodes.numberConfig(this, InstrumentValues.COLOR_B, 0, 1);
		InstrumentNodes.integerConfig(this, InstrumentValues.DIGIT_COUNT, 0, 8);
		color[0] = getConfig(InstrumentValues.COLOR_R).value();
		color[1] = getConfig(InstrumentValues.COLOR_G).value();
		color[2] = getConfig(InstrumentValues.COLOR_B).value();
		// The cast truncates toward zero, so a stored 3.7 would give three digits.
		digitCount = (int)getConfig(InstrumentValues.DIGIT_COUNT).value();
		isDecimal = getConfig(InstrumentValues.IS_DECIMAL).value();
	}

	public int digitCount() {
		return digitCount;
	}

	/**
	 * The size of one digit.
	 */
	@Override
	public float[] getSize() {
		return new float[]{1f, 1.5f, 0.2f};
	}

	/**
	 * Covers every digit; with no digits the footprint keeps one digit's width.
	 */
	@Override
	public void fillBox(float[] box) {
		float[] size = getSize();
		// A digit count of zero is inside the range passed above, so it is lifted to one here to
		// keep the box from collapsing.
		int digits = Math.max(1, digitCount);
		// Example: three digits give a left edge at posX - 2 * 0.875 = posX - 1.75, so the box
		// spans 2.75 units up to posX + 1.
		box[0] = posX() - (digits - 1) * (size[0] - OVERLAP);
		box[1] = posY();
		box[2] = posX() + size[0];
		box[3] = posY() + size[1];
	}
}
