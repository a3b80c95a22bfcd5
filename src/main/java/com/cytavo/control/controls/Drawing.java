/*
 * A flat panel decoration with no variables at all: every property is a config, copied into fields
 * by configsChanged at construction and on later config changes. getSize reports the cached width
 * and height with a depth of 0.01, and getBoundingBox returns null.
 */
package com.cytavo.control.controls;

import com.cytavo.control.Control;
import com.cytavo.control.ControlPanel;
import com.cytavo.control.types.DataValueBoolean;
import com.cytavo.control.types.DataValueFloat;
import com.cytavo.control.types.DataValueString;

import net.minecraft.world.phys.AABB;

/**
 * A coloured box, WIDTH by HEIGHT from its position, with optional centred text. Channels run from
 * 0 to 100.
 */
public class Drawing extends Control {
	public float r;
	public float g;
	public float b;
	public float scale;
	public String text = "";
	public boolean white;
	private float width;
	private float height;

	public Drawing(String name, String registryName, ControlPanel panel) {
		super(name, registryName, panel);
		// Equal channel defaults of 80 give a grey. These channels use 0 to 100, unlike the 0 to 1
		// of Label and DisplaySevenSeg.
		declareConfig(InstrumentValues.RED, new DataValueFloat(80));
		declareConfig(InstrumentValues.GREEN, new DataValueFloat(80));
		declareConfig(InstrumentValues.BLUE, new DataValueFloat(80));
		declareConfig(InstrumentValues.WIDTH, new DataValueFloat(3));
		declareConfig(InstrumentValues.HEIGHT, new DataValueFloat(2));
		declareConfig(InstrumentValues.SCALE, new DataValueFloat(25));
		declareConfig(InstrumentValues.TEXT, new DataValueString(""));
		declareConfig(InstrumentValues.WHITE, new DataValueBoolean(false));
		configsChanged();
	}

	@Override
	protected void configsChanged() {
		// TEXT and WHITE get no range call; only the numeric configs are passed through
		// InstrumentNodes.
		InstrumentNodes.integerConfig(this, InstrumentValues.RED, 0, 100);
		InstrumentNodes.integerConfig(this, InstrumentValues.GREEN, 0, 100);
		InstrumentNodes.integerConfig(this, InstrumentValues.BLUE, 0, 100);
		InstrumentNodes.numberConfig(this, InstrumentValues.WIDTH, 0.1f, 10);
		InstrumentNodes.numberConfig(this, InstrumentValues.HEIGHT, 0.1f, 10);
		InstrumentNodes.integerConfig(this, InstrumentValues.SCALE, 10, 100);
		// r, g and b keep the 0 to 100 scale as floats; no conversion to 0 to 1 or 0 to 255
		// happens here.
		r = getConfig(InstrumentValues.RED).value();
		g = getConfig(InstrumentValues.GREEN).value();
		b = getConfig(InstrumentValues.BLUE).value();
		width = getConfig(InstrumentValues.WIDTH).value();
		height = getConfig(InstrumentValues.HEIGHT).value();
		scale = getConfig(InstrumentValues.SCALE).value();
		text = getConfig(InstrumentValues.TEXT).value();
		white = getConfig(InstrumentValues.WHITE).value();
	}

	public float width() {
		return width;
	}

	public float height() {
		return height;
	}

	@Override
	public float[] getSize() {
		return new float[]{width, height, 0.01f};
	}

	/**
	 * A drawing is panel decoration and cannot be pressed.
	 */
	@Override
	public AABB getBoundingBox() {
		return null;
	}
}
