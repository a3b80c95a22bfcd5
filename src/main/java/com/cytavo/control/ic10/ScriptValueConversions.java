package com.cytavo.control.ic10;

import com.cytavo.control.types.DataValueComposite;
import com.cytavo.control.types.DataValueConversions;
import com.cytavo.control.types.DataValueEnum;
import com.cytavo.control.types.DataValueFormatException;

import org.jspecify.annotations.Nullable;

/** Conversions between IC10 script values and the numbers and text that operators work on. */
public final class ScriptValueConversions {
	private ScriptValueConversions() { }

	/** IC10's shared numeric operand: empty text means zero, while every other value must be numeric. */
	public static double numberOperand(ScriptValue value) {
		// Double.parseDouble rejects empty text, so blank slots are mapped to zero here before the
		// numeric check.
		if (value instanceof ScriptValue.Text text && text.value().isEmpty()) return 0D;
		Double number = numericOrNull(value);
		if (number == null) throw new DataValueFormatException("IC10 operand is not numeric");
		return number;
	}

	public static @Nullable Double numericOrNull(ScriptValue value) {
		Double number = switch (value) {
			// Longs beyond 2^53 lose precision in this widening.
			case ScriptValue.Integral integral -> (double) integral.value();
			case ScriptValue.Decimal decimal -> decimal.value();
			case ScriptValue.Text text -> {
				// parseDouble also accepts surrounding whitespace and the "NaN" and "Infinity"
				// spellings; the finiteness check below drops those two.
				try { yield Double.parseDouble(text.value()); }
				catch (NumberFormatException invalid) { yield null; }
			}
			// Panel values are never numeric here; explicitNumberOrNull reads them instead.
			case ScriptValue.Panel panel -> null;
		};
		// NaN and infinities count as non-numeric, whether parsed from text or held in a Decimal.
		return number != null && Double.isFinite(number) ? number : null;
	}

	/** Like numericOrNull, but panel values are read as numbers too; enums give their ordinal. */
	public static @Nullable Double explicitNumberOrNull(ScriptValue value) {
		if (value instanceof ScriptValue.Panel panel) {
			if (panel.value() instanceof DataValueEnum<?> enumeration) return (double)enumeration.value().ordinal();
			try { return (double)DataValueConversions.number(panel.value()); }
			catch (DataValueFormatException ignored) { return null; }
		}
		return numericOrNull(value);
	}

	/** Text projection for display and string slots. */
	public static String textOperand(ScriptValue value) {
		return switch (value) {
			case ScriptValue.Integral number -> Long.toString(number.value());
			case ScriptValue.Decimal number -> Double.toString(number.value());
			case ScriptValue.Text text -> text.value();
			case ScriptValue.Panel panel -> DataValueConversions.text(panel.value());
		};
	}

	/** Printed text for simple values; packed composites print as an opaque marker. */
	public static String printedValue(ScriptValue value) {
		if (value instanceof ScriptValue.Panel panel && panel.value() instanceof DataValueComposite) return "< PACKED >";
		return textOperand(value);
	}

	/** IC10 equality compares numerically when a number meets a number or text that reads as one;
	 * otherwise the values are compared with equals. */
	public static boolean equal(ScriptValue first, ScriptValue second) {
		// Two integrals compare exactly, without going through double.
		if (first instanceof ScriptValue.Integral a && second instanceof ScriptValue.Integral b) return a.value() == b.value();
		if (first instanceof ScriptValue.Integral integral && second instanceof ScriptValue.Decimal decimal)
			return equalIntegralDecimal(integral.value(), decimal.value());
		if (first instanceof ScriptValue.Decimal decimal && second instanceof ScriptValue.Integral integral)
			return equalIntegralDecimal(integral.value(), decimal.value());
		boolean firstIsNumber = first instanceof ScriptValue.Integral || first instanceof ScriptValue.Decimal;
		boolean secondIsNumber = second instanceof ScriptValue.Integral || second instanceof ScriptValue.Decimal;
		// Only a number against a number or text takes the numeric path. Text against text stays
		// an equals comparison, so "1" and "1.0" differ while 1 and "1.0" match.
		if ((firstIsNumber && (secondIsNumber || second instanceof ScriptValue.Text))
			|| (secondIsNumber && first instanceof ScriptValue.Text)) {
			Double a = numericOrNull(first);
			Double b = numericOrNull(second);
			if (a != null && b != null && a.doubleValue() == b.doubleValue()) return true;
		}
		return first.equals(second);
	}

	private static boolean equalIntegralDecimal(long integral, double decimal) {
		// (double) Long.MAX_VALUE is 2^63, which is outside the long range, and the cast would
		// saturate, so the upper bound is strict. 3.0 equals 3; 3.5 never equals any integral.
		return decimal >= Long.MIN_VALUE && decimal < Long.MAX_VALUE
			&& decimal == Math.rint(decimal) && integral == (long)decimal;
	}
}
