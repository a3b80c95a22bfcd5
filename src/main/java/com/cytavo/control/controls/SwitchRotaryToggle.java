package com.cytavo.control.controls;

import com.cytavo.control.Control;
import com.cytavo.control.ControlEvent;
import com.cytavo.control.ControlPanel;
import com.cytavo.control.types.DataValueBoolean;

import java.util.Collections;
import java.util.List;

public class SwitchRotaryToggle extends Control {
	public SwitchRotaryToggle(String name, String registryName, ControlPanel panel) {
		super(name, registryName, panel);
		// Starts off; the default graph flips this same IS_ON variable.
		declareVariable(InstrumentValues.IS_ON, new DataValueBoolean(false));
	}

	@Override
	public float[] getSize() {
		return new float[]{1.5f, 1.5f, 0.5f};
	}

	@Override
	public List<String> getOutEvents() {
		return Collections.singletonList("ctrl_press");
	}

	@Override
	public void populateDefaultNodes(List<ControlEvent> receiveEvents) {
		InstrumentDefaults.toggle(this, InstrumentValues.IS_ON);
	}

	@Override
	public Control newControl(ControlPanel panel) {
		return new SwitchRotaryToggle(name(), registryName, panel);
	}
}
