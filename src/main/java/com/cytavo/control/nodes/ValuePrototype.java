package com.cytavo.control.nodes;

import com.cytavo.control.ControlProblem;
import com.cytavo.control.InputPort;
import com.cytavo.control.OutputPort;
import com.cytavo.control.PanelFormatException;
import com.cytavo.control.ValueKey;
import com.cytavo.control.ValueType;
import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueBoolean;
import com.cytavo.control.types.DataValueComposite;
import com.cytavo.control.types.DataValueEnum;
import com.cytavo.control.types.DataValueFloat;
import com.cytavo.control.types.DataValueString;

import java.util.Objects;

/**
 * A value type together with a checked initial value, used to build ports of that type.
 */
public record ValuePrototype<T extends DataValue>(ValueType<T> type, T initial) {

	public ValuePrototype {
		// Every instance holds the checked value, and initial is replaced by whatever check
		// returns.
		initial = type.check(initial);
	}

	/**
	 * Creates a usable empty value of the same concrete type as {@code value}.
	 *
	 * <p>This is deliberately a type-family default, not a copy of {@code value}.
	 * For enum values the enum class is preserved.
	 */
	public static DataValue typeDefault(DataValue value) {
		// There is no default branch, so this compiles only while the cases cover every DataValue
		// subtype; a new subtype needs a case here.
		return switch (Objects.requireNonNull(value)) {
			case DataValueFloat ignored -> new DataValueFloat(0f);
			case DataValueBoolean ignored -> DataValueBoolean.FALSE;
			case DataValueString ignored -> new DataValueString("");
			// The composite's contents are not carried over; an empty composite is returned.
			case DataValueComposite composite -> new DataValueComposite();
			case DataValueEnum<?> enumeration -> enumTypeDefault(enumeration);
		};
	}

	private static <E extends Enum<E>> DataValueEnum<E> enumTypeDefault(DataValueEnum<E> value) {
		// Keep the same enum class while returning the first declared constant.
		return new DataValueEnum<>(value.enumClass().getEnumConstants()[0]);
	}

	public static ValuePrototype<?> of(DataValue value) {
		// capture binds the wildcard type so the checked value and the prototype share one type
		// parameter.
		return capture(ValueType.of(value), value);
	}

	@SuppressWarnings("unchecked")
	private static <T extends DataValue> ValuePrototype<T> capture(ValueType<T> type, DataValue value) {
		return new ValuePrototype<>(type, type.check(value));
	}

	public InputPort<T> input(Node node, String name) {
		return node.input(name, type, initial);
	}

	public OutputPort<T> output(Node node, String name) {
		return node.output(name, type, initial);
	}

	public static <T extends DataValue> InputPort<T> logicalInput(
			Node node,
			ValueKey<T> key
	) {
		return logicalInput(node, key.name(), key.type(), key.initial());
	}

	public static <T extends DataValue> InputPort<T> logicalInput(
			Node node,
			String name,
			ValueType<T> type,
			T initial
	) {
		// Boolean inputs are built as truth inputs from the raw boolean; every other type gets a
		// plain input.
		if (type == ValueType.BOOLEAN)
			return (InputPort<T>)node.inputTruth(name, ValueType.BOOLEAN.check(initial).value());
		return node.input(name, type, initial);
	}

	/**
	 * Creates an input named and typed by the key, with the key's initial value as its default.
	 */
	public static <T extends DataValue> InputPort<T> input(
			Node node,
			ValueKey<T> key
	) {
		return node.input(key.name(), key.type(), key.initial());
	}

	/**
	 * Creates an output named and typed by the key, with the key's initial value.
	 */
	public static <T extends DataValue> OutputPort<T> output(
			Node node,
			ValueKey<T> key
	) {
		return node.output(key.name(), key.type(), key.initial());
	}

	public static <T extends DataValue> void publishDynamic(OutputPort<T> target, DataValue value) {
		// A mismatch raises a node fault whose detail reads as port name, port type and value
		// type, as in "Out=<port type>/<value type>".
		if (!target.valueType.accepts(value))
			throw target.parent.fault(ControlProblem.TYPE_MISMATCH,
					target.name + "=" + target.valueType + "/" + value.getType());
		target.publish(target.valueType.check(value));
	}

	/** Checks that the port's type matches the key's type both ways and returns it typed by the key. */
	@SuppressWarnings("unchecked")
	public static <T extends DataValue> OutputPort<T> keyedOutput(
			OutputPort<?> port,
			ValueKey<T> key
	) {
		// Acceptance is required in both directions, so the cast below only returns a port whose
		// type matches the key's.
		if (!port.valueType.accepts(key.type()) || !key.type().accepts(port.valueType))
			throw new PanelFormatException(
					"Event output differs from key: " + key.name());
		return (OutputPort<T>)port;
	}
}
