/*
 * Keeps the map's size and half-cell texture offsets in plain fields, refreshed from four
 * configuration entries each time configsChanged runs. The constructor declares defaults of 7 by 7
 * with no offsets, then calls configsChanged once so the fields are filled before any getter is
 * read.
 */
package com.cytavo.control.controls;

import com.cytavo.control.Control;
import com.cytavo.control.ControlPanel;
import com.cytavo.control.types.DataValueBoolean;
import com.cytavo.control.types.DataValueFloat;

/**
 * A map of WIDTH by HEIGHT reactor columns around the one block it is linked to, one panel unit
 * per column. The offsets shift its backing texture by half a cell.
 */
public class RBMKDisplay extends Control {
	private int width;
	private int height;
	public int offsetU;
	public int offsetV;

	public RBMKDisplay(String name, String registryName, ControlPanel panel) {
		super(name, registryName, panel);
		declareConfig(InstrumentValues.WIDTH, new DataValueFloat(7));
		declareConfig(InstrumentValues.HEIGHT, new DataValueFloat(7));
		declareConfig(InstrumentValues.OFFSET_U, new DataValueBoolean(false));
		declareConfig(InstrumentValues.OFFSET_V, new DataValueBoolean(false));
		configsChanged();
	}

	@Override
	protected void configsChanged() {
		// Width and height go through InstrumentNodes.integerConfig with bounds 1 and 27 before
		// the float values are cast to int just below.
		InstrumentNodes.integerConfig(this, InstrumentValues.WIDTH, 1, 27);
		InstrumentNodes.integerConfig(this, InstrumentValues.HEIGHT, 1, 27);
		width = (int)getConfig(InstrumentValues.WIDTH).value();
		height = (int)getConfig(InstrumentValues.HEIGHT).value();
		// Each flag becomes a count of 0 or 1, so callers can add it straight into texture
		// coordinate arithmetic.
		offsetU = getConfig(InstrumentValues.OFFSET_U).value() ? 1 : 0;
		offsetV = getConfig(InstrumentValues.OFFSET_V).value() ? 1 : 0;
	}

	public int width() {
		return width;
	}

	public int height() {
		return height;
	}

	@Override
	public float[] getSize() {
		// The footprint is one panel unit per column in each direction, with a fixed depth of
		// 0.05.
		return new float[]{width, height, 0.05f};
	}
}
