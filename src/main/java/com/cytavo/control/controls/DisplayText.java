/*
 * Keeps the shown text, dye colour and lit flag as variables, while glyph scale and screen size
 * are configs cached into fields by configsChanged. getSize turns the cached width and height into
 * a footprint 0.05 deep.
 */
package com.cytavo.control.controls;

import com.cytavo.control.Control;
import com.cytavo.control.ControlPanel;
import com.cytavo.control.types.DataValueBoolean;
import com.cytavo.control.types.DataValueEnum;
import com.cytavo.control.types.DataValueFloat;
import com.cytavo.control.types.DataValueString;

import net.minecraft.world.item.DyeColor;

/**
 * A screen showing the TEXT variable in a dye colour; SCALE sets the glyph size and WIDTH and
 * HEIGHT the screen.
 */
public class DisplayText extends Control {
	public float scale;
	private float width;
	private float height;

	public DisplayText(String name, String registryName, ControlPanel panel) {
		super(name, registryName, panel);
		declareVariable(InstrumentValues.TEXT, new DataValueString(""));
		// COLOR and IS_LIT are variables rather than configs, so they can change at runtime; the
		// colour is a Minecraft DyeColor, not RGB channels.
		declareVariable(InstrumentValues.COLOR, new DataValueEnum<>(DyeColor.LIME));
		declareVariable(InstrumentValues.IS_LIT, new DataValueBoolean(true));
		declareConfig(InstrumentValues.SCALE, new DataValueFloat(25));
		declareConfig(InstrumentValues.WIDTH, new DataValueFloat(4));
		declareConfig(InstrumentValues.HEIGHT, new DataValueFloat(1));
		configsChanged();
	}

	@Override
	protected void configsChanged() {
		InstrumentNodes.integerConfig(this, InstrumentValues.SCALE, 10, 100);
		InstrumentNodes.numberConfig(this, InstrumentValues.WIDTH, 0.1f, 10);
		InstrumentNodes.numberConfig(this, InstrumentValues.HEIGHT, 0.1f, 10);
		// scale is stored as a float with no integer cast, unlike the digit and position counts of
		// other controls.
		scale = getConfig(InstrumentValues.SCALE).value();
		width = getConfig(InstrumentValues.WIDTH).value();
		height = getConfig(InstrumentValues.HEIGHT).value();
	}

	@Override
	public float[] getSize() {
		return new float[]{width, height, 0.05f};
	}
}
