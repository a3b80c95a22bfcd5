/*
 * A latching button whose only state is the IS_PUSHED boolean, starting false. Presses go out
 * through the single ctrl_press event, and the default node passes IS_PUSHED to
 * InstrumentDefaults.toggle.
 */
package com.cytavo.control.controls;

import com.cytavo.control.Control;
import com.cytavo.control.ControlEvent;
import com.cytavo.control.ControlPanel;
import com.cytavo.control.types.DataValueBoolean;

import java.util.Collections;
import java.util.List;

/**
 * A latching emergency button: each press flips IS_PUSHED, so it stays in until pressed again.
 */
public class ButtonEmergencyPush extends Control {
	public ButtonEmergencyPush(String name, String registryName, ControlPanel panel) {
		super(name, registryName, panel);
		declareVariable(InstrumentValues.IS_PUSHED, new DataValueBoolean(false));
	}

	@Override
	public float[] getSize() {
		return new float[]{1.5f, 1.5f, 0.75f};
	}

	@Override
	public List<String> getOutEvents() {
		return Collections.singletonList("ctrl_press");
	}

	@Override
	public void populateDefaultNodes(List<ControlEvent> receiveEvents) {
		// receiveEvents is not read, so the same toggle wiring is produced whatever events are
		// passed in.
		InstrumentDefaults.toggle(this, InstrumentValues.IS_PUSHED);
	}
}
