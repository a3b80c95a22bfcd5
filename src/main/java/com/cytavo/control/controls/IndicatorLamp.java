/*
 * Defines a small lamp with IS_LIT (initially false) and a colour (initially red). It has no
 * default graphs, so its variables change only through graphs added elsewhere.
 */
package com.cytavo.control.controls;

import com.cytavo.control.Control;
import com.cytavo.control.ControlEvent;
import com.cytavo.control.ControlPanel;
import com.cytavo.control.types.DataValueBoolean;
import com.cytavo.control.types.DataValueEnum;

import java.util.List;

import net.minecraft.world.item.DyeColor;
import net.minecraft.world.phys.AABB;

public class IndicatorLamp extends Control {
	public IndicatorLamp(String name, String registryName, ControlPanel panel) {
		super(name, registryName, panel);
		declareVariable(InstrumentValues.IS_LIT, new DataValueBoolean(false));
		declareVariable(InstrumentValues.COLOR, new DataValueEnum(DyeColor.RED));
	}

	@Override
	public AABB getBoundingBox() {
		// Returns null for the bounding box instead of inheriting the Control one; how null is
		// handled is up to the callers.
		return null;
	}

	@Override
	public float[] getSize() {
		return new float[]{0.5f, 0.5f, 0.18f};
	}

	/**
	 * Left empty, so ControlInstruments.populateDefaults returns false for this lamp.
	 */
	@Override
	public void populateDefaultNodes(List<ControlEvent> receiveEvents) {}

	@Override
	public Control newControl(ControlPanel panel) {
		return new IndicatorLamp(name(), registryName, panel);
	}
}
