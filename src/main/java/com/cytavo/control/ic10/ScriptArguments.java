/*
 * Holds an immutable list of typed operands, with accessors that pattern-match the operand at one
 * index. Asking for the wrong kind throws IllegalStateException naming that index; an index out of
 * range throws from `List.get`.
 */
package com.cytavo.control.ic10;

import java.util.List;

public record ScriptArguments(List<ScriptOperand> values) {
	public ScriptArguments {
		// `List.copyOf` rejects null elements and detaches the list from the caller's, so later
		// changes to the caller's list cannot reach the arguments.
		values = List.copyOf(values);
	}

	public int register(int index) {
		switch (values.get(index)) {
			case ScriptOperand.Register value:
				return value.value();
			default:
				throw mismatch(index);
		}
	}

	public int integer(int index) {
		switch (values.get(index)) {
			case ScriptOperand.Integer value:
				return value.value();
			default:
				throw mismatch(index);
		}
	}

	public double number(int index) {
		switch (values.get(index)) {
			case ScriptOperand.Number value:
				return value.value();
			default:
				throw mismatch(index);
		}
	}

	public String text(int index) {
		switch (values.get(index)) {
			case ScriptOperand.Text value:
				return value.value();
			default:
				throw mismatch(index);
		}
	}

	public ScriptValue value(int index) {
		switch (values.get(index)) {
			case ScriptOperand.Value value:
				return value.value();
			default:
				throw mismatch(index);
		}
	}

	private IllegalStateException mismatch(int index) {
		return new IllegalStateException("IC10 instruction argument schema mismatch at " + index);
	}
}
