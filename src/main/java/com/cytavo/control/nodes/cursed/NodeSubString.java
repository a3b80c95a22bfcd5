/*
 * Publishes the part of the input string between a start and an end position read from number
 * ports, faulting when the range does not fit the string.
 */
package com.cytavo.control.nodes.cursed;

import com.cytavo.control.ControlProblem;
import com.cytavo.control.InputPort;
import com.cytavo.control.OutputPort;
import com.cytavo.control.ValueType;
import com.cytavo.control.nodes.Node;
import com.cytavo.control.types.DataValueFloat;
import com.cytavo.control.types.DataValueString;

public class NodeSubString extends Node {
	public final OutputPort<DataValueString> outOutput = output("Output", ValueType.STRING, new DataValueString(""));
	public final InputPort<DataValueString> inInput = input("Input", ValueType.STRING, new DataValueString(""));
	public final InputPort<DataValueFloat> inStart = input("Start", ValueType.NUMBER, new DataValueFloat(1));
	public final InputPort<DataValueFloat> inEnd = input("End", ValueType.NUMBER, new DataValueFloat(-1));

	public NodeSubString(float x, float y) {
		super(x, y);
		recalcSize();
	}
	@Override
	public String type() {
		return "subString";
	}
	@Override
	protected void compute() {
		String input = inInput.read().value();
		// The casts truncate fractional port values toward zero.
		long requestedStart = (long)inStart.read().value();
		long requestedEnd = (long)inEnd.read().value();
		// start is 1-based; negative positions count back from the end of the string
		long start = requestedStart < 0 ? requestedStart+input.length() : Math.max(0,requestedStart-1);
		// With length 5, an end of -1 maps to 5, the string end; a positive end is 1-based
		// inclusive, which equals Java's exclusive index.
		long end = requestedEnd < 0 ? requestedEnd+input.length()+1 : requestedEnd;
		// Checked first so a bad range raises a control fault rather than an index exception; end
		// equal to start yields an empty string.
		if ((start < 0) || (end < start) || (end > input.length()))
			throw fault(ControlProblem.INVALID_RANGE,requestedStart+","+requestedEnd+"/"+input.length());
		outOutput.publish(new DataValueString(input.substring((int)start,(int)end)));
	}
}
