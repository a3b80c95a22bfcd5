/*
 * Defines a push button behind a cover, with three boolean variables (pushed, lit, cover open)
 * that all start false, and two receive graphs. On each "ctrl_press", a sneaking press flips the
 * cover, and a plain press while the cover is open activates the button. For example, a sneak
 * press on a closed cover gives xor(false, true) = true, so the cover opens without activating. A
 * plain press on an open cover then gives activate = true, and xor(true, false) keeps the cover
 * open. The "tick" graph later clears pushed and lit together.
 */
package com.cytavo.control.controls;

import com.cytavo.control.Control;
import com.cytavo.control.ControlEvent;
import com.cytavo.control.ControlEvents;
import com.cytavo.control.ControlGraphBuilder;
import com.cytavo.control.ControlPanel;
import com.cytavo.control.NodeSystem;
import com.cytavo.control.OutputPort;
import com.cytavo.control.types.DataValueBoolean;

import java.util.Collections;
import java.util.List;

public class ButtonEncasedPush extends Control {
	public ButtonEncasedPush(String name, String registryName, ControlPanel panel) {
		super(name, registryName, panel);
		declareVariable(InstrumentValues.IS_PUSHED, new DataValueBoolean(false));
		declareVariable(InstrumentValues.IS_LIT, new DataValueBoolean(false));
		declareVariable(InstrumentValues.IS_COVER_OPEN, new DataValueBoolean(false));
	}

	@Override
	public float[] getSize() {
		return new float[]{1.5f, 1.5f, 1f};
	}

	@Override
	public List<String> getOutEvents() {
		return Collections.singletonList("ctrl_press");
	}

	@Override
	public void populateDefaultNodes(List<ControlEvent> receiveEvents) {
		//region ctrl_press
		ControlGraphBuilder press = new ControlGraphBuilder(this, "ctrl_press");
		OutputPort<DataValueBoolean> sneaking = press.event(ControlEvents.IS_SNEAKING);
		OutputPort<DataValueBoolean> cover = press.variable(InstrumentValues.IS_COVER_OPEN);
		// Activation needs the cover already open before this press, because cover is read before
		// IS_COVER_OPEN is reassigned on the next line.
		OutputPort<DataValueBoolean> activate = press.and(press.not(sneaking), cover);
		press.assign(InstrumentValues.IS_COVER_OPEN, press.xor(cover, sneaking));
		// An activating press sets IS_PUSHED and IS_LIT; a press while pushed keeps them set.
		press.assign(InstrumentValues.IS_PUSHED, press.or(press.variable(InstrumentValues.IS_PUSHED), activate));
		press.assign(InstrumentValues.IS_LIT, press.or(press.variable(InstrumentValues.IS_LIT), activate));
		setGraph(NodeSystem.GraphMode.RECEIVE, "ctrl_press", press.build());
		//endregion

		//region tick
		ControlGraphBuilder tick = new ControlGraphBuilder(this, "tick");
		OutputPort<DataValueBoolean> pushed = tick.variable(InstrumentValues.IS_PUSHED);
		// release is the negation of IS_PUSHED passed through buffer with 15, so both flags
		// survive a tick only while that buffered port reads false.
		OutputPort<DataValueBoolean> release = tick.not(tick.buffer(pushed, 15));
		// The and with pushed means release alone can never set IS_PUSHED; it can only keep or
		// clear it.
		tick.assign(InstrumentValues.IS_PUSHED, tick.and(pushed, release));
		tick.assign(InstrumentValues.IS_LIT, tick.and(tick.variable(InstrumentValues.IS_LIT), release));
		setGraph(NodeSystem.GraphMode.RECEIVE, "tick", tick.build());
		//endregion
	}

	@Override
	public Control newControl(ControlPanel panel) {
		return new ButtonEncasedPush(name(), registryName, panel);
	}
}
