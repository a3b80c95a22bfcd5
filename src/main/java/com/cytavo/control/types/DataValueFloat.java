/*
 * Holds one finite float as a panel number.
 */
package com.cytavo.control.types;

public final class DataValueFloat extends DataValue {
    private final float value;

    public DataValueFloat(float value) {
        // NaN and both infinities are rejected, so every instance holds a finite value.
        if (!Float.isFinite(value)) throw new DataValueFormatException("Panel numbers must be finite");
        this.value = value;
    }

    public float value() {
        return value;
    }

    @Override
    public DataType getType() {
        return DataType.NUMBER;
    }

    @Override
    public DataValueFloat copy() {
        // The value is immutable and already validated.
        return this;
    }

    @Override
    public String toString() {
        return Float.toString(value);
    }

    @Override
    public boolean equals(Object object) {
        // Float.compare treats 0.0F and -0.0F as different, consistent with Float.hashCode below,
        // so the two zeros are unequal.
        return this == object
            || object instanceof DataValueFloat other && Float.compare(value, other.value) == 0;
    }

    @Override
    public int hashCode() {
        return Float.hashCode(value);
    }
}
