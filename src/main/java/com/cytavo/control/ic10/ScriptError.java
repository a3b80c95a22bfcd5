/*
 * Defines the fixed set of IC10 script error codes, each carrying a one-byte id, an optional
 * display text and a translation key derived from its constant name. The ids are what get stored,
 * and fromId turns a stored byte back into the constant.
 */
package com.cytavo.control.ic10;

import com.cytavo.control.PanelFormatException;

import java.util.Locale;

import org.jspecify.annotations.Nullable;

public enum ScriptError {
	NONE(0, null),
	INCORRECT_VARIABLE(1, "IncorrectVariable"),
	OUT_OF_REGISTER_BOUNDS(2, "OutOfRegisterBounds"),
	COMPILE_ERROR(3, "CompileError"),
	STACK_UNDERFLOW(4, "StackUnderflow"),
	STACK_OVERFLOW(5, "StackOverflow"),
	OUT_OF_INSTRUCTIONS(6, "OutOfInstructions"),
	UNRECOGNIZED_INSTRUCTION(7, "UnrecognizedInstruction"),
	INCORRECT_ARGUMENT_COUNT(8, "IncorrectArgumentCount"),
	STATE_BUDGET(9, "StateBudget"),
	DEFINITION_BUDGET(10, "DefinitionBudget");

	private final byte id;
	private final @Nullable String text;
	private final String translationKey;

	ScriptError(int id, @Nullable String text) {
		// Every id from 0 to 10 fits in a byte, so this narrowing never changes a value.
		this.id = (byte)id;
		this.text = text;
		// The key comes from the constant name, e.g. STACK_UNDERFLOW gives
		// "gui.cytavo.control.ic10.error.stack_underflow". Locale.ROOT keeps the lowercasing the
		// same in every locale.
		this.translationKey = "gui.cytavo.control.ic10.error." + this.name().toLowerCase(Locale.ROOT);
	}

	public byte id() {
		return this.id;
	}

	/**
	 * Null only for NONE; every other constant supplies a text.
	 */
	public @Nullable String text() {
		return this.text;
	}

	public String translationKey() {
		return this.translationKey;
	}

	/**
	 * The cases must match the constructor ids one for one. An unknown byte such as 11 throws
	 * instead of falling back to NONE, so a new constant needs a case here too.
	 */
	public static ScriptError fromId(byte id) {
		return switch (id) {
			case 0 -> NONE;
			case 1 -> INCORRECT_VARIABLE;
			case 2 -> OUT_OF_REGISTER_BOUNDS;
			case 3 -> COMPILE_ERROR;
			case 4 -> STACK_UNDERFLOW;
			case 5 -> STACK_OVERFLOW;
			case 6 -> OUT_OF_INSTRUCTIONS;
			case 7 -> UNRECOGNIZED_INSTRUCTION;
			case 8 -> INCORRECT_ARGUMENT_COUNT;
			case 9 -> STATE_BUDGET;
			case 10 -> DEFINITION_BUDGET;
			default -> throw new PanelFormatException("Unsupported IC10 error identifier: " + id);
		};
	}
}
