/*
 * Static helpers for instrument controls that keep no state of their own: a graph builder that
 * clears a boolean variable, a bounded stepping function, and validators that turn a bad
 * configuration or state value into a PanelFormatException whose edit path names the key.
 */
package com.cytavo.control.controls;

import com.cytavo.control.Control;
import com.cytavo.control.EditError;
import com.cytavo.control.EditPath;
import com.cytavo.control.NodeSystem;
import com.cytavo.control.PanelFormatException;
import com.cytavo.control.ValueKey;
import com.cytavo.control.nodes.NodeSetVar;
import com.cytavo.control.types.DataValueBoolean;
import com.cytavo.control.types.DataValueFloat;

final class InstrumentNodes {
	private InstrumentNodes() {
	}

	static void reset(NodeSystem graph, ValueKey<DataValueBoolean> variable, float x, float y) {
		NodeSetVar setter = new NodeSetVar(x, y, graph.parent);
		setter.bindVariable(variable, false).setDefault(new DataValueBoolean(false));
		graph.addNode(setter);
	}

	static float approach(float current, float target, float increment) {
		float delta = target - current;
		float distance = Math.abs(delta);
		// Snaps to the target once it is within one step, so current 0.9, target 1 and increment
		// 0.3 return 1 instead of overshooting to 1.2; farther away, the result moves by exactly
		// one increment toward the target.
		if (distance <= increment) {return target;}
		return distance > 0 ? current + Math.signum(delta) * increment : current;
	}

	static void integerConfig(Control control, ValueKey<DataValueFloat> key, int min, int max) {
		float value = control.getConfig(key).value();
		// Math.rint catches fractions: 2.5 rounds to 2.0, differs, and throws even when min and
		// max allow it, and NaN fails too because NaN never equals itself.
		if (value != Math.rint(value) || value < min || value > max)
			throw new PanelFormatException(
					EditError.INVALID_VALUE, EditPath.of(EditPath.Field.CONFIGURATION).entry(key.name()),
					"Invalid instrument " + key.name() + ": " + value);
	}

	static void numberConfig(Control control, ValueKey<DataValueFloat> key, float min, float max) {
		float value = control.getConfig(key).value();
		if (value < min || value > max)
			throw new PanelFormatException(
					EditError.INVALID_VALUE, EditPath.of(EditPath.Field.CONFIGURATION).entry(key.name()),
					"Invalid instrument " + key.name() + ": " + value);
	}

	static float finiteState(float value, String name) {
		if (!Float.isFinite(value))
			throw new PanelFormatException(EditError.INVALID_VALUE, EditPath.ROOT.entry(name), "Non-finite instrument state: " + name);
		return value;
	}
}
