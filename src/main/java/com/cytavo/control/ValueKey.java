/*
 * Holds a variable's name and type together with an initial value that is checked against that
 * type when the key is built.
 */
package com.cytavo.control;

import com.cytavo.control.types.DataValue;

/**
 * 变量的类型化句柄：名称、值类型和经过类型检查的初始值。
 */
public class ValueKey<T extends DataValue> {
	private final String name;
	private final ValueType<T> type;
	private final T initial;

	public ValueKey(String name, ValueType<T> type, T initial) {
		// "" and whitespace-only names such as "  " are rejected, and a null name throws
		// NullPointerException here.
		if (name.isBlank()) throw new IllegalArgumentException("Empty value key");
		this.name = name;
		this.type = type;
		this.initial = type.check(initial);
	}

	public final String name() { return name; }
	public final ValueType<T> type() { return type; }
	public final T initial() { return initial; }
}
