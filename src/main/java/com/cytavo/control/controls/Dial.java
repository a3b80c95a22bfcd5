/*
 * Base class for needle dials: it owns the NUMBER_VALUE variable and the LABEL config, and
 * subclasses only add their footprint through getSize.
 */
package com.cytavo.control.controls;

import com.cytavo.control.Control;
import com.cytavo.control.ControlPanel;
import com.cytavo.control.types.DataValueFloat;
import com.cytavo.control.types.DataValueString;

/**
 * A needle dial reading NUMBER_VALUE on a 0 to 100 scale, captioned by its LABEL configuration.
 */
public abstract class Dial extends Control {
	public String label = "";

	protected Dial(String name, String registryName, ControlPanel panel) {
		super(name, registryName, panel);
		declareVariable(InstrumentValues.NUMBER_VALUE, new DataValueFloat(0));
		declareConfig(InstrumentValues.LABEL, new DataValueString(""));
		// Runs after the declarations, so label holds the configured default from construction on.
		configsChanged();
	}

	@Override
	protected void configsChanged() {
		label = getConfig(InstrumentValues.LABEL).value();
	}
}
