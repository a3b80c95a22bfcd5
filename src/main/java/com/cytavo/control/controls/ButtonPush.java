/*
 * Defines a one-by-one push button whose variables (pushed, lit, and a dye colour defaulting to
 * red) are driven by the shared button graphs in InstrumentDefaults.
 */
package com.cytavo.control.controls;

import com.cytavo.control.Control;
import com.cytavo.control.ControlEvent;
import com.cytavo.control.ControlPanel;
import com.cytavo.control.types.DataValueBoolean;
import com.cytavo.control.types.DataValueEnum;

import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.DyeColor;

public class ButtonPush extends Control {
	public ButtonPush(String name, String registryName, ControlPanel panel) {
		super(name, registryName, panel);
		declareVariable(InstrumentValues.IS_PUSHED, new DataValueBoolean(false));
		declareVariable(InstrumentValues.IS_LIT, new DataValueBoolean(false));
		declareVariable(InstrumentValues.COLOR, new DataValueEnum(DyeColor.RED));
	}

	@Override
	public float[] getSize() {
		return new float[]{1f, 1f, 0.4f};
	}

	@Override
	public List<String> getOutEvents() {
		return Collections.singletonList("ctrl_press");
	}

	@Override
	public void populateDefaultNodes(List<ControlEvent> receiveEvents) {
		// A delay of 10 goes to the tick buffer, and lit = true makes IS_LIT follow IS_PUSHED on
		// both the press and the release graph.
		InstrumentDefaults.button(this, 10, true);
	}

	@Override
	public Control newControl(ControlPanel panel) {
		return new ButtonPush(name(), registryName, panel);
	}
}
