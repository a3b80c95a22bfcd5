/*
 * Immutable boolean panel value. of returns one of two shared instances, and copy returns this
 * because there is no state to duplicate. Equality compares only the flag, so an instance built
 * with the public constructor still equals the matching shared constant.
 */
package com.cytavo.control.types;

public final class DataValueBoolean extends DataValue {
	public static final DataValueBoolean TRUE = new DataValueBoolean(true);
	public static final DataValueBoolean FALSE = new DataValueBoolean(false);

	private final boolean value;

	public DataValueBoolean(boolean value) {
		this.value = value;
	}

	public static DataValueBoolean of(boolean value) {
		return value ? TRUE : FALSE;
	}

	public boolean value() {
		return value;
	}

	@Override
	public DataType getType() {
		return DataType.BOOLEAN;
	}

	@Override
	public DataValueBoolean copy() {
		return this;
	}

	@Override
	public String toString() {
		return Boolean.toString(value);
	}

	@Override
	public boolean equals(Object other) {
		return this == other || other instanceof DataValueBoolean booleanValue && value == booleanValue.value;
	}

	@Override
	public int hashCode() {
		return Boolean.hashCode(value);
	}
}
