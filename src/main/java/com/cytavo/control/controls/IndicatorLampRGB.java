/*
 * Defines a lamp coloured by three float channels that all start at 0. Like IndicatorLamp, it has
 * no default graphs and a null bounding box.
 */
package com.cytavo.control.controls;

import com.cytavo.control.Control;
import com.cytavo.control.ControlEvent;
import com.cytavo.control.ControlPanel;
import com.cytavo.control.types.DataValueFloat;

import java.util.List;

import net.minecraft.world.phys.AABB;

public class IndicatorLampRGB extends Control {
	public IndicatorLampRGB(String name, String registryName, ControlPanel panel) {
		super(name, registryName, panel);
		// All three channels start at 0f, so a new lamp has no colour until something assigns
		// these values.
		declareVariable(InstrumentValues.RED, new DataValueFloat(0f));
		declareVariable(InstrumentValues.GREEN, new DataValueFloat(0f));
		declareVariable(InstrumentValues.BLUE, new DataValueFloat(0f));
	}

	@Override
	public AABB getBoundingBox() {
		return null;
	}

	@Override
	public float[] getSize() {
		return new float[]{0.5f, 0.5f, 0.18f};
	}

	/**
	 * Empty, so default population adds no nodes and reports false.
	 */
	@Override
	public void populateDefaultNodes(List<ControlEvent> receiveEvents) {}

	@Override
	public Control newControl(ControlPanel panel) {
		return new IndicatorLampRGB(name(), registryName, panel);
	}
}
