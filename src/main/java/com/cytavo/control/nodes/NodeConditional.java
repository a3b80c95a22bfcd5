/*
 * Chooses between two inputs of one selectable value type: while Enable is true the Input value is
 * published, otherwise the Default value. The four ports are held in a Binding record that
 * rebuildValuePorts or bindValue replaces, and compute reads through it.
 */
package com.cytavo.control.nodes;

import com.cytavo.control.InputPort;
import com.cytavo.control.OutputPort;
import com.cytavo.control.TruthInputPort;
import com.cytavo.control.ValueType;
import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueFloat;

public class NodeConditional extends TypedValueNode {
	private Binding<?> ports;

	public record Binding<T extends DataValue>(
			TruthInputPort enable,
			InputPort<T> input,
			InputPort<T> otherwise,
			OutputPort<T> output) {
		/**
		 * Only the chosen input is read; the other is left untouched for this evaluation.
		 */
		T selected() { return enable.read().value() ? input.read() : otherwise.read(); }
	}

	public NodeConditional(float panelX, float panelY) {
		super(panelX, panelY, new DataValueFloat(0));
		editorElements = 1;
		initializeValuePorts();
	}

	@Override protected <T extends DataValue> void rebuildValuePorts(
			ValuePrototype<T> selected) {
		ports = new Binding<>(
				inputTruth("Enable",false),
				selected.input(this,"Input"),
				selected.input(this,"Default"),
				selected.output(this,"Output"));
	}

	/**
	 * Lets a caller fix the value type and get the typed Binding back. The builder also stores it
	 * in ports, so compute uses the same ports.
	 */
	public <T extends DataValue> Binding<T> bindValue(
			ValueType<T> type,T initialValue) {
		return bindValuePrototype(new ValuePrototype<>(type,initialValue),
				selected -> {
					Binding<T> binding = new Binding<>(
							inputTruth("Enable",false),
							selected.input(this,"Input"),
							selected.input(this,"Default"),
							selected.output(this,"Output"));
					ports = binding;
					return binding;
				});
	}

	@Override public String type() { return "conditional"; }
	@Override protected void compute() { publishSelected(ports); }
	private static <T extends DataValue> void publishSelected(Binding<T> state) {
		state.output().publish(state.selected());
	}
}
