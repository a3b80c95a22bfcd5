/*
 * Parses the Input string as a float, publishing the number with Is Error false, or 0 with Is
 * Error true when the text is not a finite number.
 */
package com.cytavo.control.nodes.cursed;

import com.cytavo.control.InputPort;
import com.cytavo.control.OutputPort;
import com.cytavo.control.ValueType;
import com.cytavo.control.nodes.Node;
import com.cytavo.control.types.DataValueBoolean;
import com.cytavo.control.types.DataValueFloat;
import com.cytavo.control.types.DataValueString;

public class NodeParseFloat extends Node {
	public final OutputPort<DataValueFloat> outOutput;
	public final OutputPort<DataValueBoolean> outIsError;
	public final InputPort<DataValueString> inInput;
	public NodeParseFloat(float x, float y) {
		super(x, y);
		this.outOutput = output("Output",ValueType.NUMBER,new DataValueFloat(0));
		this.outIsError = output("Is Error",ValueType.BOOLEAN,new DataValueBoolean(false));
		this.inInput = input("Input",ValueType.STRING,new DataValueString("0"));
		recalcSize();
	}

	@Override
	public String type() {
		return "cytavo_parse_float";
	}

	@Override
	protected void compute() {
		String input = inInput.read().value();
		try {
			float parsed = Float.parseFloat(input);
			// Float.parseFloat accepts text such as "NaN", "Infinity" and "1e40" (which overflows
			// to infinity), so rethrowing sends these into the same error path as malformed text.
			if (!Float.isFinite(parsed)) throw new NumberFormatException("Non-finite number");
			outOutput.publish(new DataValueFloat(parsed));
			outIsError.publish(new DataValueBoolean(false));
		} catch (NumberFormatException e) {
			// The failure path publishes both outputs, so downstream nodes see 0 paired with the
			// error flag rather than an earlier number.
			outOutput.publish(new DataValueFloat(0));
			outIsError.publish(new DataValueBoolean(true));
		}
	}
}
