/*
 * Two kinds of variable change, each addressed by a scope and name: assign a value, or remove it.
 */
package com.cytavo.control;

import com.cytavo.control.types.DataValue;

public sealed interface VariableEdit permits VariableEdit.SetValue, VariableEdit.Remove {
	VariableScope scope();

	String name();

	record SetValue(VariableScope scope, String name, DataValue value) implements VariableEdit {}

	record Remove(VariableScope scope, String name) implements VariableEdit {}
}
