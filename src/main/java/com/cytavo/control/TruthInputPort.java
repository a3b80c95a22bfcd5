/*
 * A boolean input port that also takes number outputs. accepts widens the connection check,
 * connectNumber wires a float output, and adapt turns arriving floats into truth values.
 */
package com.cytavo.control;

import com.cytavo.control.nodes.Node;
import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueBoolean;
import com.cytavo.control.types.DataValueFloat;

/**
 * 布尔输入端口，同时接受布尔值和数字；数字非零即为真。
 */
public final class TruthInputPort extends InputPort<DataValueBoolean> {
	public TruthInputPort(String name, Node parent, int index, boolean initial) {
		super(name, parent, index, ValueType.BOOLEAN, DataValueBoolean.of(initial));
	}

	@Override
	public boolean accepts(ValueType<?> source) {
		// NUMBER sources are accepted in addition to whatever the superclass accepts for BOOLEAN.
		return source == ValueType.NUMBER || super.accepts(source);
	}

	public TruthInputPort connectNumber(OutputPort<DataValueFloat> source) {
		connectChecked(source, true);
		return this;
	}

	@Override
	protected DataValueBoolean adapt(DataValue value) {
		// 0.5f and NaN give true, while 0f and -0f give false, because -0f != 0f is false.
		return value instanceof DataValueFloat number ? DataValueBoolean.of(number.value() != 0f) : super.adapt(value);
	}
}
