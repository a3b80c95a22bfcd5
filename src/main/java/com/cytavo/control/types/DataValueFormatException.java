/*
 * Signals rejected data-value input; as an IllegalArgumentException subtype, code catching that
 * type also catches it.
 */
package com.cytavo.control.types;

/** Malformed or untrusted data-value input. */
public final class DataValueFormatException extends IllegalArgumentException {
    public DataValueFormatException(String message) {
        super(message);
    }

    public DataValueFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
