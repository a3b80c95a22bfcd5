/*
 * Reads one entry out of a composite signal by key and publishes it on an output whose value type
 * comes from the node's selected prototype, which starts as string. The ports are rebuilt as a
 * Ports record whenever the type changes, and compute reads through that record.
 */
package com.cytavo.control.nodes;

import com.cytavo.control.ControlProblem;
import com.cytavo.control.InputPort;
import com.cytavo.control.OutputPort;
import com.cytavo.control.ValueType;
import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueComposite;
import com.cytavo.control.types.DataValueString;

public class NodeCompositeRead extends TypedValueNode {
	private Ports<?> ports;

	private record Ports<T extends DataValue>(
			InputPort<DataValueComposite> signal,
			InputPort<DataValueString> key,
			OutputPort<T> output) {}

	public NodeCompositeRead(float panelX,float panelY) {
		super(panelX, panelY, new DataValueString(""));
		editorElements = 1;
		initializeValuePorts();
	}

	@Override protected <T extends DataValue> void rebuildValuePorts(
			ValuePrototype<T> selected) {
		ports = new Ports<>(
				input("Signal", ValueType.COMPOSITE, new DataValueComposite()),
				input("Key", ValueType.STRING, new DataValueString("")),
				selected.output(this, "Value"));
	}

	@Override public String type() {return "composite_read";}
	@Override protected void compute() { read(ports); }
	private <T extends DataValue> void read(Ports<T> state) {
		DataValueComposite signal = state.signal().read();
		String key = state.key().read().value();
		// A missing key and a value the output type does not accept each raise a fault naming the
		// key, and nothing is published.
		DataValue value = signal.find(key).orElseThrow(
				() -> fault(ControlProblem.MISSING_KEY,key));
		if (!state.output().valueType.accepts(value))
			throw fault(ControlProblem.TYPE_MISMATCH,key);
		state.output().publish(state.output().valueType.check(value));
	}
}
