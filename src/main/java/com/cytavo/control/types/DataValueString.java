/*
 * Holds one panel string, checked by DataValueCodec on construction, with equality by content.
 */
package com.cytavo.control.types;

public final class DataValueString extends DataValue {
    private final String value;

    public DataValueString(String value) {
        // The check runs before assignment, so a string that fails it never produces an instance;
        // 16384 is the limit passed for panel strings.
        DataValueCodec.checkText(value, "Panel string", 16384);
        this.value = value;
    }

    public String value() {
        return value;
    }

    @Override
    public DataType getType() {
        return DataType.STRING;
    }

    @Override
    public DataValueString copy() {
        // String is immutable and already validated, so the value itself is the copy.
        return this;
    }

    @Override
    public String toString() {
        return value;
    }

    @Override
    public boolean equals(Object object) {
        return this == object || object instanceof DataValueString other && value.equals(other.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
