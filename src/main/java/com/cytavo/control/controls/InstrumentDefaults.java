/*
 * Builds shared receive graphs for simple controls and installs them with setGraph. The press
 * graphs are always keyed "ctrl_press", and the button helper also installs "tick". A second call
 * on the same control replaces the graph under the same key.
 */
package com.cytavo.control.controls;

import com.cytavo.control.Control;
import com.cytavo.control.ControlEvents;
import com.cytavo.control.ControlGraphBuilder;
import com.cytavo.control.NodeSystem;
import com.cytavo.control.OutputPort;
import com.cytavo.control.ValueKey;
import com.cytavo.control.types.DataValueBoolean;
import com.cytavo.control.types.DataValueFloat;

final class InstrumentDefaults {
	private InstrumentDefaults() {}

	static void button(Control control, int delay, boolean lit) {
		ControlGraphBuilder press = new ControlGraphBuilder(control, "ctrl_press");
		// The new value is the negation of the current IS_PUSHED, so pressing an already pushed
		// button releases it at once.
		OutputPort<DataValueBoolean> pushed = press.not(press.variable(InstrumentValues.IS_PUSHED));
		// IS_LIT gets the same port as IS_PUSHED, so the two stay equal after every press.
		if (lit) press.assign(InstrumentValues.IS_LIT, pushed);
		press.assign(InstrumentValues.IS_PUSHED, pushed);
		control.setGraph(NodeSystem.GraphMode.RECEIVE, "ctrl_press", press.build());

		ControlGraphBuilder tick = new ControlGraphBuilder(control, "tick");
		// The buffered IS_PUSHED port, with delay ticks, decides when the tick graph forces
		// IS_PUSHED back to FALSE.
		OutputPort<DataValueBoolean> release = tick.buffer(tick.variable(InstrumentValues.IS_PUSHED), delay);
		tick.assignWhen(InstrumentValues.IS_PUSHED, release, DataValueBoolean.FALSE);
		if (lit) tick.assignWhen(InstrumentValues.IS_LIT, release, DataValueBoolean.FALSE);
		control.setGraph(NodeSystem.GraphMode.RECEIVE, "tick", tick.build());
	}

	static void toggle(Control control, ValueKey<DataValueBoolean> key) {
		ControlGraphBuilder press = new ControlGraphBuilder(control, "ctrl_press");
		// Each press inverts the boolean under key, so two presses restore the starting value.
		press.assign(key, press.not(press.variable(key)));
		control.setGraph(NodeSystem.GraphMode.RECEIVE, "ctrl_press", press.build());
	}

	static void boundedAdjuster(Control control, float max) {
		ControlGraphBuilder press = new ControlGraphBuilder(control, "ctrl_press");
		// Sneaking picks between the steps -1 and 1, so one event handles both directions.
		OutputPort<DataValueFloat> step = press.chooseNumber(press.event(ControlEvents.IS_SNEAKING), -1f, 1f);
		// NUMBER_VALUE is combined with the step under the bounds 0 and max, which are fixed for
		// the control by the caller's max.
		OutputPort<DataValueFloat> value = press.addClamp(press.number(InstrumentValues.NUMBER_VALUE), step, 0f, max);
		press.assign(InstrumentValues.NUMBER_VALUE, value);
		control.setGraph(NodeSystem.GraphMode.RECEIVE, "ctrl_press", press.build());
	}
}
