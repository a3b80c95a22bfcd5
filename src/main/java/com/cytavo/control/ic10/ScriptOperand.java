/*
 * Lists the kinds of operand an IC10 instruction can take, closed by the sealed permits clause;
 * Number rejects NaN and infinities when it is built.
 */
package com.cytavo.control.ic10;

import com.cytavo.control.types.DataValueFormatException;

public sealed interface ScriptOperand permits ScriptOperand.Register, ScriptOperand.Integer, ScriptOperand.Number, ScriptOperand.Text, ScriptOperand.Value {
	record Register(int value) implements ScriptOperand {}
	/**
	 * Inside this interface the nested Integer and Number hide java.lang.Integer and
	 * java.lang.Number.
	 */
	record Integer(int value) implements ScriptOperand {}
	record Number(double value) implements ScriptOperand { public Number { if (!Double.isFinite(value)) throw new DataValueFormatException("IC10 operand must be finite"); } }
	record Text(String value) implements ScriptOperand {}
	record Value(ScriptValue value) implements ScriptOperand {}
}
