/*
 * Describes a value type by its carrier class and DataType kind, plus an enum class for enum
 * types. Fixed constants cover the basic kinds, and enumeration builds a new enum type on each
 * call. One accepts method tests values by instance, and the other tests type compatibility by
 * kind and domain. check casts only after the value test passes, and of maps a value back to its
 * type.
 */
package com.cytavo.control;

import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueBoolean;
import com.cytavo.control.types.DataValueComposite;
import com.cytavo.control.types.DataValueEnum;
import com.cytavo.control.types.DataValueFloat;
import com.cytavo.control.types.DataValueString;

public final class ValueType<T extends DataValue> {
	public static final ValueType<DataValue> ANY = new ValueType<>(DataValue.class, DataValue.DataType.GENERIC, null);
	public static final ValueType<DataValueFloat> NUMBER = new ValueType<>(DataValueFloat.class, DataValue.DataType.NUMBER, null);
	public static final ValueType<DataValueBoolean> BOOLEAN = new ValueType<>(DataValueBoolean.class, DataValue.DataType.BOOLEAN, null);
	public static final ValueType<DataValueString> STRING = new ValueType<>(DataValueString.class, DataValue.DataType.STRING, null);
	public static final ValueType<DataValueComposite> COMPOSITE = new ValueType<>(DataValueComposite.class, DataValue.DataType.COMPOSITE, null);

	private final Class<?> carrier;
	private final DataValue.DataType kind;
	private final Class<? extends Enum<?>> domain;
	private ValueType(Class<?> carrier, DataValue.DataType kind, Class<? extends Enum<?>> domain) {
		this.carrier = carrier;
		this.kind = kind;
		this.domain = domain;
	}

	public static <E extends Enum<E>> ValueType<DataValueEnum<E>> enumeration(Class<E> domain) {
		// Each call returns a new instance, so enum types compare by kind and domain; identity
		// comparison is used only for ANY.
		return new ValueType<>(DataValueEnum.class, DataValue.DataType.ENUM, domain);
	}

	public DataValue.DataType kind() { return kind; }
	public Class<? extends Enum<?>> domain() { return domain; }

	public boolean accepts(DataValue value) {
		// The enum cast runs only after the carrier test has passed, because && short-circuits.
		return carrier.isInstance(value) && (domain == null || ((DataValueEnum<?>)value).enumClass() == domain);
	}

	/**
	 * 按类型身份判断兼容性；ANY 接受任何来源。
	 */
	public boolean accepts(ValueType<?> source) {
		// && binds before ||, so enumeration(A) rejects enumeration(B) and NUMBER rejects ANY,
		// whose kind is GENERIC.
		return this == ANY || kind == source.kind && (domain == null || domain == source.domain);
	}

	@SuppressWarnings("unchecked")
	public T check(DataValue value) {
		if (!accepts(value)) throw new PanelFormatException("Expected " + this + ", received " + value.getType());
		// The unchecked cast is backed by the accepts test above.
		return (T) value;
	}

	/// 按值的运行时类别求出对应的类型。
	public static ValueType<?> of(DataValue value) {
		// There is no default branch, so the compiler requires these cases to cover every
		// DataValue subtype.
		return switch (value) {
			case DataValueFloat number -> NUMBER;
			case DataValueBoolean truth -> BOOLEAN;
			case DataValueString text -> STRING;
			case DataValueComposite composite -> COMPOSITE;
			case DataValueEnum<?> entry -> enumType(entry);
		};
	}
	private static <E extends Enum<E>> ValueType<DataValueEnum<E>> enumType(DataValueEnum<E> value) {
		// This helper binds E so that enumeration receives a Class<E>.
		return enumeration(value.enumClass());
	}

	@Override
	public String toString() {
		// NUMBER prints as "NUMBER"; an enum type prints as "ENUM/" followed by the enum's simple
		// class name.
		return domain == null ? kind.name() : kind.name() + "/" + domain.getSimpleName();
	}
}
