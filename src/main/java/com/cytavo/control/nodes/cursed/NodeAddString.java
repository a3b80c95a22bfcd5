/*
 * Concatenates two string inputs into one string output, faulting instead of publishing when the
 * result is too long.
 */
package com.cytavo.control.nodes.cursed;

import com.cytavo.control.ControlProblem;
import com.cytavo.control.InputPort;
import com.cytavo.control.OutputPort;
import com.cytavo.control.ValueType;
import com.cytavo.control.nodes.Node;
import com.cytavo.control.types.DataValueString;

/**
 * Joins two texts, A then B. A result longer than a panel string may be is a range fault.
 */
public class NodeAddString extends Node {
	public final OutputPort<DataValueString> outOutput;
	public final InputPort<DataValueString> inA;
	public final InputPort<DataValueString> inB;

	public NodeAddString(float x,float y) {
		super(x,y);
		outOutput = output("Output",ValueType.STRING,new DataValueString(""));
		inA = input("A",ValueType.STRING,new DataValueString(""));
		inB = input("B",ValueType.STRING,new DataValueString(""));
		recalcSize();
	}

	@Override
	public String type() {
		return "addString";
	}

	@Override
	protected void compute() {
		String joined = inA.read().value() + inB.read().value();
		// The cap is 16384 characters, counted after joining: inputs of 10000 and 7000 characters
		// give 17000, which faults with that length as its detail and leaves Output unpublished.
		if (joined.length() > 16384) throw fault(ControlProblem.INVALID_RANGE,Integer.toString(joined.length()));
		outOutput.publish(new DataValueString(joined));
	}
}
