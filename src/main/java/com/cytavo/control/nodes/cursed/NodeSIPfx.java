/*
 * Formats a number with an SI prefix for its power of 1000, either as a short symbol such as "k"
 * or spelled out when Show Full is true.
 */
package com.cytavo.control.nodes.cursed;

import com.cytavo.control.InputPort;
import com.cytavo.control.OutputPort;
import com.cytavo.control.PanelFormatException;
import com.cytavo.control.TruthInputPort;
import com.cytavo.control.ValueType;
import com.cytavo.control.nodes.Node;
import com.cytavo.control.types.DataValueFloat;
import com.cytavo.control.types.DataValueString;

public class NodeSIPfx extends Node {
	public final OutputPort<DataValueString> outShortened;
	public final InputPort<DataValueFloat> inInput;
	public final TruthInputPort inShowFull;
	private static final String[] PREFIX = {"k","M","G","T","P","E","Z","Y","R","Q"};
	private static final String[] FULL = {"Kilo","Mega","Giga","Terra","Peta","Exa","Zetta","Yotta","Ronna","Quetta"};

	public NodeSIPfx(float x, float y) {
		super(x, y);
		this.outShortened = output("Shortened",ValueType.STRING,new DataValueString(""));
		this.inInput = input("Input",ValueType.NUMBER,new DataValueFloat(0));
		this.inShowFull = inputTruth("Show Full",false);
		recalcSize();
	}

	@Override
	public String type() {
		return "sipfx";
	}

	@Override
	protected void compute() {
		outShortened.publish(new DataValueString(format(inInput.read().value(), inShowFull.read().value())));
	}
	public static String format(double value, boolean isFull) {
		if (!Double.isFinite(value)) throw new PanelFormatException("SI value must be finite");
		// Floor of the base-1000 logarithm, capped at 9; for 1,234,567 this is 2. Zero, negatives
		// and values below 1000 all give 0 or less.
		int magnitude = (int)Math.min(Math.floor(Math.log(value)/Math.log(1000)), 9);
		// Scales down and rounds half up to two decimals: 1.234567 becomes floor(123.9567)/100 =
		// 1.23, giving "1.23 M". Unscaled values print as they are, followed by a trailing space.
		double fixed = magnitude<=0 ? value : Math.floor((value/Math.pow(1000,magnitude))*100+0.5)/100;
		return fixed+" "+(magnitude<=0 ? "" : (isFull ? FULL : PREFIX)[magnitude-1]);
	}
}
