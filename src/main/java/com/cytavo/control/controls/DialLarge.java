package com.cytavo.control.controls;

import com.cytavo.control.Control;
import com.cytavo.control.ControlEvent;
import com.cytavo.control.ControlPanel;
import com.cytavo.control.types.DataValueFloat;
import com.cytavo.control.types.DataValueString;

import java.util.List;

/**
 * A needle dial reading NUMBER_VALUE on a 0 to 100 scale, captioned by its LABEL configuration.
 */
public class DialLarge extends Control {
	public String label = "";

	public DialLarge(String name, String registryName, ControlPanel panel) {
		super(name, registryName, panel);
		declareVariable(InstrumentValues.NUMBER_VALUE, new DataValueFloat(0));
		declareConfig(InstrumentValues.LABEL, new DataValueString(""));
		configsChanged();
	}

	@Override
	protected void configsChanged() {
		label = getConfig(InstrumentValues.LABEL).value();
	}

	@Override
	public float[] getSize() {
		return new float[]{4f, 2.5f, 0.25f};
	}

	@Override
	public void populateDefaultNodes(List<ControlEvent> receiveEvents) {}

	@Override
	public Control newControl(ControlPanel panel) {
		return new DialLarge(name(), registryName, panel);
	}
}
