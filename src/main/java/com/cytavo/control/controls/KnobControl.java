/*
 * A detented knob whose NUMBER_VALUE is moved by the default adjuster node. POSITIONS is cached as
 * an int by configsChanged, and populateDefaultNodes derives the adjuster's upper bound from that
 * cached count.
 */
package com.cytavo.control.controls;

import com.cytavo.control.Control;
import com.cytavo.control.ControlEvent;
import com.cytavo.control.ControlPanel;
import com.cytavo.control.types.DataValueFloat;

import java.util.Collections;
import java.util.List;

/**
 * A knob with POSITIONS detents around a full turn; its value runs from 0 to positions - 1.
 */
public class KnobControl extends Control {
	public int positions;

	public KnobControl(String name, String registryName, ControlPanel panel) {
		super(name, registryName, panel);
		declareVariable(InstrumentValues.NUMBER_VALUE, new DataValueFloat(0));
		declareConfig(InstrumentValues.POSITIONS, new DataValueFloat(5));
		// This must run before populateDefaultNodes reads positions, since the field is zero until
		// now.
		configsChanged();
	}

	@Override
	protected void configsChanged() {
		InstrumentNodes.integerConfig(this, InstrumentValues.POSITIONS, 1, 11);
		positions = (int)getConfig(InstrumentValues.POSITIONS).value();
	}

	@Override
	public float[] getSize() {
		return new float[]{1.5f, 1.5f, 0.5f};
	}

	@Override
	public List<String> getOutEvents() {
		return Collections.singletonList("ctrl_press");
	}

	/**
	 * A press turns one detent up, a sneaking press one down, within the configured positions.
	 */
	@Override
	public void populateDefaultNodes(List<ControlEvent> receiveEvents) {
		// The upper bound is positions - 1: the default five positions give values 0 to 4, and a
		// single position gives only 0.
		InstrumentDefaults.boundedAdjuster(this, positions - 1);
	}
}
