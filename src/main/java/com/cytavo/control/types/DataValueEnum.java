/*
 * Wraps one enum constant as a panel value and records its declaring class and the domain id that
 * DataEnumDomains gives that class.
 */
package com.cytavo.control.types;

public final class DataValueEnum<T extends Enum<T>> extends DataValue {
    private final T value; private final Class<T> enumClass; private final String domain;

    public DataValueEnum(T value) {
        // getDeclaringClass gives the enum type even for constants with their own bodies.
        this.enumClass = value.getDeclaringClass();
        this.domain = DataEnumDomains.id(enumClass);
        this.value = value;
    }
    public T value() { return value; } public Class<T> enumClass() { return enumClass; } public String domain() { return domain; }
    public static DataValueEnum<?> of(Enum<?> value) { return DataEnumDomains.value(value); }
    @Override public DataType getType() { return DataType.ENUM; }
    @Override public DataValueEnum<T> copy() { return this; }
    @Override public String toString() { return value.toString(); }
    /**
     * Equality is identity of the constant, matching hashCode, which hashes that same constant.
     */
    @Override public boolean equals(Object object) { return this == object || object instanceof DataValueEnum<?> other && value == other.value; }
    @Override public int hashCode() { return value.hashCode(); }
}
