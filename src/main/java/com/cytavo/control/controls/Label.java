/*
 * A text plate whose text, colour, glyph scale and box size are configs cached into fields by
 * configsChanged; IS_LIT is its only variable. getSize gives the cached width and height with a
 * depth of 0.02.
 */
package com.cytavo.control.controls;

import com.cytavo.control.Control;
import com.cytavo.control.ControlPanel;
import com.cytavo.control.types.DataValueBoolean;
import com.cytavo.control.types.DataValueFloat;
import com.cytavo.control.types.DataValueString;

import net.minecraft.world.phys.AABB;

/**
 * Configured text in a configured colour. Only IS_LIT changes at runtime, making the text glow.
 */
public class Label extends Control {
	public String text = "";
	/**
	 * Red, green and blue on a 0 to 1 scale, filled in index order by configsChanged; the array is
	 * final and is never replaced.
	 */
	public final float[] color = new float[3];
	public float scale;
	private float width;
	private float height;

	public Label(String name, String registryName, ControlPanel panel) {
		super(name, registryName, panel);
		declareVariable(InstrumentValues.IS_LIT, new DataValueBoolean(false));
		// The default text is the word Label and the default colour is black, with all three
		// channels at 0.
		declareConfig(InstrumentValues.TEXT, new DataValueString("Label"));
		declareConfig(InstrumentValues.COLOR_R, new DataValueFloat(0));
		declareConfig(InstrumentValues.COLOR_G, new DataValueFloat(0));
		declareConfig(InstrumentValues.COLOR_B, new DataValueFloat(0));
		declareConfig(InstrumentValues.SCALE, new DataValueFloat(25));
		declareConfig(InstrumentValues.WIDTH, new DataValueFloat(3));
		declareConfig(InstrumentValues.HEIGHT, new DataValueFloat(1));
		configsChanged();
	}

	@Override
	protected void configsChanged() {
		// These colour bounds of 0 to 1 differ from Drawing's 0 to 100 and MeterHorizontal's 0 to
		// 255, so channel values cannot be copied between these controls unchanged.
		InstrumentNodes.numberConfig(this, InstrumentValues.COLOR_R, 0, 1);
		InstrumentNodes.numberConfig(this, InstrumentValues.COLOR_G, 0, 1);
		InstrumentNodes.numberConfig(this, InstrumentValues.COLOR_B, 0, 1);
		InstrumentNodes.integerConfig(this, InstrumentValues.SCALE, 10, 100);
		InstrumentNodes.numberConfig(this, InstrumentValues.WIDTH, 0.1f, 10);
		InstrumentNodes.numberConfig(this, InstrumentValues.HEIGHT, 0.1f, 10);
		text = getConfig(InstrumentValues.TEXT).value();
		color[0] = getConfig(InstrumentValues.COLOR_R).value();
		color[1] = getConfig(InstrumentValues.COLOR_G).value();
		color[2] = getConfig(InstrumentValues.COLOR_B).value();
		scale = getConfig(InstrumentValues.SCALE).value();
		width = getConfig(InstrumentValues.WIDTH).value();
		height = getConfig(InstrumentValues.HEIGHT).value();
	}

	@Override
	public float[] getSize() {
		return new float[]{width, height, 0.02f};
	}

	/**
	 * Labels are printed on the panel and cannot be pressed.
	 */
	@Override
	public AABB getBoundingBox() {
		return null;
	}
}
