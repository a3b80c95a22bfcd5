/*
 * Keeps one TEXT_VALUE string and a tube count cached from the LENGTH config. fillBox turns that
 * count into a row box wider than the single-tube face from getSize.
 */
package com.cytavo.control.controls;

import com.cytavo.control.Control;
import com.cytavo.control.ControlPanel;
import com.cytavo.control.types.DataValueFloat;
import com.cytavo.control.types.DataValueString;

/**
 * A row of LENGTH Nixie tubes, one character of TEXT_VALUE per tube. Tube i stands one unit right
 * of the position per index, and the row has an end cap of 0.375 on each side.
 */
public class NixieDisplay extends Control {
	private static final float CAP = 0.375f;
	private int length;

	public NixieDisplay(String name, String registryName, ControlPanel panel) {
		super(name, registryName, panel);
		declareVariable(InstrumentValues.TEXT_VALUE, new DataValueString(""));
		declareConfig(InstrumentValues.LENGTH, new DataValueFloat(4));
		configsChanged();
	}

	@Override
	protected void configsChanged() {
		// Zero tubes is inside the range passed here, leaving a box of just the two caps, 0.75
		// wide.
		InstrumentNodes.integerConfig(this, InstrumentValues.LENGTH, 0, 8);
		length = (int)getConfig(InstrumentValues.LENGTH).value();
	}

	public int length() {
		return length;
	}

	/**
	 * The face of one tube; the casing opening above the row is cut from it.
	 */
	@Override
	public float[] getSize() {
		return new float[]{1f, 1.5f, 1.5f};
	}

	@Override
	public void fillBox(float[] box) {
		// The default length of 4 gives posX - 0.375 to posX + 4.375. Vertically the box runs from
		// 0.25 below to 1.25 above posY, matching the face height of 1.5.
		box[0] = posX() - CAP;
		box[1] = posY() - 0.25f;
		box[2] = posX() + length + CAP;
		box[3] = posY() + 1.25f;
	}
}
