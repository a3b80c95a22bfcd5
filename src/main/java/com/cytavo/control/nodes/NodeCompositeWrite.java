/*
 * Publishes the Base Signal composite with the Key entry set to Value while Enable is true, and
 * the base as received when Enable is false.
 */
package com.cytavo.control.nodes;

import com.cytavo.control.InputPort;
import com.cytavo.control.OutputPort;
import com.cytavo.control.TruthInputPort;
import com.cytavo.control.ValueType;
import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueComposite;
import com.cytavo.control.types.DataValueString;

public class NodeCompositeWrite extends Node {
	// -- Ports
	public final OutputPort<DataValueComposite> outModifiedSignal = output("Modified Signal",ValueType.COMPOSITE,new DataValueComposite());
	/**
	 * Enable defaults to true, so an unwired node always writes.
	 */
	public final TruthInputPort inEnable = inputTruth("Enable",true);
	public final InputPort<DataValueString> inKey = input("Key",ValueType.STRING,new DataValueString(""));
	/**
	 * Value takes any type; Key and Value are read only when Enable is true.
	 */
	public final InputPort<DataValue> inValue = input("Value",ValueType.ANY,new DataValueString(""));
	public final InputPort<DataValueComposite> inBaseSignal = input("Base Signal",ValueType.COMPOSITE,new DataValueComposite());
	// -- Methods
	public NodeCompositeWrite(float panelX,float panelY){
		super(panelX,panelY);
		recalcSize();
	}
	@Override public String type(){return"composite_write";}
	@Override protected void compute() {
		boolean enabled = inEnable.read().value();
		DataValueComposite base = inBaseSignal.read();
		outModifiedSignal.publish(enabled ? base.withValue(inKey.read().value(),inValue.read()) : base);
	}
}
