/*
 * Holds an IC10 runtime value as a long, a finite double, bounded text, or a non-scalar panel
 * value. fromPanel and toPanel convert between these and panel DataValues. Panel floats and
 * strings always become Decimal and Text, so each scalar has only one form, and Panel refuses to
 * hold them.
 */
package com.cytavo.control.ic10;

import com.cytavo.control.ValueWireCost;
import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueBoolean;
import com.cytavo.control.types.DataValueComposite;
import com.cytavo.control.types.DataValueEnum;
import com.cytavo.control.types.DataValueFloat;
import com.cytavo.control.types.DataValueFormatException;
import com.cytavo.control.types.DataValueString;

import java.util.Objects;

public sealed interface ScriptValue permits ScriptValue.Integral, ScriptValue.Decimal, ScriptValue.Text, ScriptValue.Panel {
	record Integral(long value) implements ScriptValue {}
	record Decimal(double value) implements ScriptValue { public Decimal { if (!Double.isFinite(value)) throw new DataValueFormatException("IC10 numbers must be finite"); } }
	final class Text implements ScriptValue {
		private final String value;
		/**
		 * A value of -1 means the cost is not computed yet. It is volatile so other threads see
		 * the cached result once it is set.
		 */
		private volatile long heapBytes = -1L;
		private long payloadBytes;
		/**
		 * The limit counts UTF-16 chars from length(), so 16384 is allowed and 16385 throws.
		 */
		public Text(String value) { if (value.length() > 16384) throw new DataValueFormatException("IC10 text exceeds its limit"); this.value = value; }
		public String value() { return this.value; }
		public long wireHeapBytes() { if (this.heapBytes < 0L) this.initializeCost(); return this.heapBytes; }
		public long wirePayloadBytes() { if (this.heapBytes < 0L) this.initializeCost(); return this.payloadBytes; }
		/**
		 * Uses double-checked locking. payloadBytes is written before the volatile heapBytes, so a
		 * reader that sees heapBytes as 0 or more through the unsynchronized check also sees
		 * payloadBytes.
		 */
		private synchronized void initializeCost() { if (this.heapBytes >= 0L) return; ValueWireCost cost = ValueWireCost.textCost(this.value); this.payloadBytes = cost.wireBytes(); this.heapBytes = cost.heapBytes(); }
		/**
		 * Equality and hashing use only the string; the cached cost fields are ignored.
		 */
		@Override public boolean equals(Object other) { return this == other || other instanceof Text text && this.value.equals(text.value); }
		@Override public int hashCode() { return this.value.hashCode(); }
		@Override public String toString() { return this.value; }
	}
	/**
	 * Only boolean, enum and composite values are accepted. Floats and strings throw, which keeps
	 * the single-form rule that fromPanel relies on.
	 */
	record Panel(DataValue value) implements ScriptValue { public Panel { Objects.requireNonNull(value); switch(value) { case DataValueBoolean ignored -> { } // NOSONAR
			case DataValueEnum ignored -> { } // NOSONAR
			case DataValueComposite ignored -> { } // NOSONAR
			case DataValueFloat ignored -> throw new IllegalArgumentException("Scalar panel values use IC10 numeric or text storage"); // NOSONAR
			case DataValueString ignored -> throw new IllegalArgumentException("Scalar panel values use IC10 numeric or text storage"); // NOSONAR
		} } }

	static ScriptValue integral(long value) { return new Integral(value); }
	static ScriptValue decimal(double value) { return new Decimal(value); }
	static ScriptValue text(String value) { return new Text(value); }
	/**
	 * Scalars are unwrapped into Decimal and Text, and the other kinds are wrapped in Panel.
	 */
	static ScriptValue fromPanel(DataValue value) { Objects.requireNonNull(value); return switch(value) {
		case DataValueFloat number -> decimal(number.value());
		case DataValueString text -> text(text.value());
		case DataValueBoolean ignored -> new Panel(value); // NOSONAR
		case DataValueEnum ignored -> new Panel(value); // NOSONAR
		case DataValueComposite ignored -> new Panel(value); // NOSONAR
	}; }
	/**
	 * Integral and Decimal both map to DataValueFloat, so converting back with fromPanel yields a
	 * Decimal, never an Integral.
	 */
	default DataValue toPanel() { return switch(this) {
		case Integral number -> new DataValueFloat(number.value());
		// The cast narrows the double to float precision before it is stored.
		case Decimal number -> new DataValueFloat((float)number.value());
		case Text text -> new DataValueString(text.value());
		case Panel panel -> panel.value();
	}; }
}
