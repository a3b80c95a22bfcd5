/*
 * Edits node ports only through checks: defaults and connections apply to inputs alone, and an
 * output index is range-checked before connectChecked. currentPort finds a port again after its
 * node redeclares its ports, and reconcileOutputs uses it to re-point inputs still fed by an old
 * output of one producer.
 */
package com.cytavo.control;

import com.cytavo.control.nodes.Node;
import com.cytavo.control.types.DataValue;

import java.util.List;

import org.jspecify.annotations.Nullable;

/// Mutations that enforce a port's graph invariants instead of trusting callers.
public final class PortEdits {
	private PortEdits() {
	}

	public static void setDefault(NodeConnection<?> port,DataValue value) {
		if (port instanceof InputPort<?> input)
			setCaptured(input,value);
		else throw new PanelFormatException("Only inputs have editable defaults");
	}

	private static <T extends DataValue> void setCaptured(InputPort<T> port,DataValue value) {
		// The wildcard is captured as T, so the result of valueType.check has the port's own type.
		port.setDefault(port.valueType.check(value));
	}

	public static void connect(NodeConnection<?> target,Node source,int output,boolean line) {
		if (!(target instanceof InputPort<?> input))
			throw new PanelFormatException("Only inputs can connect to an output");
		// The range check turns a bad index into a PanelFormatException instead of an index
		// exception.
		if (output < 0 || output >= source.outputs.size())
			throw new PanelFormatException("Missing source output " + output);
		input.connectChecked((OutputPort<?>)source.outputs.get(output),line);
	}

	public static @Nullable NodeConnection<?> currentPort(NodeConnection<?> previous) {
		List<NodeConnection<?>> declarations = previous.isInput
			? previous.parent.inputs : previous.parent.outputs;
		// Fast path: the same object is still at its index. Otherwise the port is matched by name;
		// two matches are ambiguous, and no match gives null.
		if (previous.index >= 0 && previous.index < declarations.size()
			&& declarations.get(previous.index) == previous)
			return previous;
		NodeConnection<?> named = null;
		for (NodeConnection<?> port : declarations)
			if (port.name.equals(previous.name)) {
				if (named != null)
					throw new PanelFormatException("Ambiguous semantic port: " + previous.name);
				named = port;
			}
		return named;
	}

	public static void reconcileOutputs(NodeSystem system,Node producer) {
		for (Node node : system.nodes)
			for (NodeConnection<?> declared : node.inputs) {
				InputPort<?> input = (InputPort<?>)declared;
				OutputPort<?> previous = input.sourcePort();
				// Only inputs currently fed by an output of producer are reconsidered.
				if (previous == null || previous.parent != producer)
					continue;
				OutputPort<?> replacement = (OutputPort<?>)currentPort(previous);
				// A port that is gone, unchanged or of a type the input no longer accepts keeps
				// its existing connection.
				if (replacement == null || replacement == previous
					|| !input.accepts(replacement.valueType))
					continue;
				// Reconnecting keeps the input's current line-drawing choice.
				input.connectChecked(replacement,input.drawsLine());
			}
	}

	public static NodeConnection<?> disconnect(NodeConnection<?> target) {
		// Targets that are not inputs return null without any change.
		return target instanceof InputPort<?> input ? input.disconnect() : null;
	}
}
