/*
 * Carries a NUMBER_VALUE reading and the scale settings of a straight meter. configsChanged passes
 * each integer setting through InstrumentNodes.integerConfig, then copies every config into a
 * field. getSize and fillBox both take the strip's extent from the cached length. Colour channels
 * here run from 0 to 255.
 */
package com.cytavo.control.controls;

import com.cytavo.control.Control;
import com.cytavo.control.ControlPanel;
import com.cytavo.control.types.DataValueFloat;

/**
 * A straight scale from MIN_VALUE to MAX_VALUE with a needle at NUMBER_VALUE. The strip starts 2.5
 * units left of the position and is LENGTH units long.
 */
public class MeterHorizontal extends Control {
	public float min;
	public float max;
	public int decimals;
	public int divisions;
	public int subdivisions;
	public float r;
	public float g;
	public float b;
	/**
	 * Measured in whole units and kept private behind length(), so it changes only through
	 * configsChanged.
	 */
	private int length;

	public MeterHorizontal(String name, String registryName, ControlPanel panel) {
		super(name, registryName, panel);
		declareVariable(InstrumentValues.NUMBER_VALUE, new DataValueFloat(0));
		declareConfig(InstrumentValues.R, new DataValueFloat(255));
		declareConfig(InstrumentValues.G, new DataValueFloat(40));
		declareConfig(InstrumentValues.B, new DataValueFloat(40));
		declareConfig(InstrumentValues.MAX_VALUE, new DataValueFloat(100));
		declareConfig(InstrumentValues.MIN_VALUE, new DataValueFloat(0));
		declareConfig(InstrumentValues.LENGTH, new DataValueFloat(5));
		declareConfig(InstrumentValues.DECIMALS, new DataValueFloat(0));
		declareConfig(InstrumentValues.DIVISIONS, new DataValueFloat(5));
		declareConfig(InstrumentValues.SUBDIVISIONS, new DataValueFloat(1));
		configsChanged();
	}

	@Override
	protected void configsChanged() {
		InstrumentNodes.integerConfig(this, InstrumentValues.R, 0, 255);
		InstrumentNodes.integerConfig(this, InstrumentValues.G, 0, 255);
		InstrumentNodes.integerConfig(this, InstrumentValues.B, 0, 255);
		InstrumentNodes.integerConfig(this, InstrumentValues.LENGTH, 3, 10);
		InstrumentNodes.integerConfig(this, InstrumentValues.DECIMALS, 0, 3);
		// Divisions start at 2 here but at 5 on MeterVertical; subdivisions may be 0.
		InstrumentNodes.integerConfig(this, InstrumentValues.DIVISIONS, 2, 20);
		InstrumentNodes.integerConfig(this, InstrumentValues.SUBDIVISIONS, 0, 10);
		// An empty or reversed range is kept as given; the needle then shows no reading.
		float low = getConfig(InstrumentValues.MIN_VALUE).value();
		float high = getConfig(InstrumentValues.MAX_VALUE).value();
		r = getConfig(InstrumentValues.R).value();
		g = getConfig(InstrumentValues.G).value();
		b = getConfig(InstrumentValues.B).value();
		min = low;
		max = high;
		// LENGTH is truncated to an int and feeds both getSize and fillBox, so the two always
		// agree on width.
		length = (int)getConfig(InstrumentValues.LENGTH).value();
		decimals = (int)getConfig(InstrumentValues.DECIMALS).value();
		divisions = (int)getConfig(InstrumentValues.DIVISIONS).value();
		subdivisions = (int)getConfig(InstrumentValues.SUBDIVISIONS).value();
	}

	public int length() {
		return length;
	}

	@Override
	public float[] getSize() {
		return new float[]{length, 1f, 0.1f};
	}

	@Override
	public void fillBox(float[] box) {
		// The box starts 2 units left of the position and spans length units; the default length
		// of 5 gives posX - 2 to posX + 3, one unit tall.
		box[0] = posX() - 2f;
		box[1] = posY();
		box[2] = posX() - 2f + length;
		box[3] = posY() + 1f;
	}
}
