/*
 * Converts the text in an editor field into a DataValue of the requested type, or returns null
 * when the text is no valid literal for that type.
 */
package com.cytavo.control.editor;

import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueBoolean;
import com.cytavo.control.types.DataValueComposite;
import com.cytavo.control.types.DataValueFloat;
import com.cytavo.control.types.DataValueString;

import org.jspecify.annotations.Nullable;

/**
 * Parses editor text into typed literal values; returns null when the text is not a valid literal.
 */
public final class ValueLiterals {
    private ValueLiterals() {}

    public static @Nullable DataValue parse(DataValue.DataType type, String text) {
        try {
            return switch (type) {
                // Surrounding whitespace is ignored, and bad text makes Float.parseFloat throw
                // NumberFormatException, which the IllegalArgumentException catch turns into null.
                case NUMBER -> new DataValueFloat(Float.parseFloat(text.trim()));
                // Only exact lowercase "true" or "false" after trimming are accepted, so "True"
                // yields null.
                case BOOLEAN -> switch (text.trim()) {
                    case "true" -> new DataValueBoolean(true);
                    case "false" -> new DataValueBoolean(false);
                    default -> null;
                };
                // Strings keep the text exactly as typed, whitespace included.
                case STRING -> new DataValueString(text);
                // The text is ignored here and an empty composite is returned.
                case COMPOSITE -> new DataValueComposite();
                case ENUM, GENERIC -> null;
            };
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }
}
