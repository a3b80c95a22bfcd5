/*
 * Holds an immutable, insertion-ordered map from string keys to data values and offers lookups
 * plus copy-on-write edits. Every instance, including those built by withValue and withoutValue,
 * goes through the map constructor. So the member limit, key check, null check and codec
 * validation apply to each one. Lua tables reach it through the conversions class.
 */
package com.cytavo.control.types;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/**
 * Immutable record of named typed members, kept in insertion order. Consumers address members
 * by explicit name.
 */
public final class DataValueComposite extends DataValue {
    /**
     * Unmodifiable view over a private LinkedHashMap copy, so later changes to the caller's map do
     * not reach it and iteration follows the order the members were supplied in.
     */
    private final Map<String, DataValue> members;

    public DataValueComposite() {
        this(Map.of());
    }

    public DataValueComposite(Map<String, ? extends DataValue> members) {
        // More than 128 members is rejected before any key is checked; the Lua conversion applies
        // the same 128-entry limit to each table.
        if (members.size() > 128) {
            throw new DataValueFormatException("Too many panel composite members: " + members.size());
        }
        LinkedHashMap<String, DataValue> copy = new LinkedHashMap<>();
        members.forEach((key, value) -> {
            DataValueCodec.checkKey(key);
            copy.put(key, Objects.requireNonNull(value, "Panel composite member " + key));
        });
        this.members = Collections.unmodifiableMap(copy);
        // Runs only after members is assigned, so the codec sees the finished composite.
        DataValueCodec.validate(this);
    }

    public DataValue get(String key) {
        return find(key).orElseThrow(
            () -> new NoSuchElementException("Missing panel composite member: " + key)
        );
    }

    public Optional<DataValue> find(String key) {
        return Optional.ofNullable(members.get(key));
    }

    public Map<String, DataValue> entries() {
        return members;
    }

    public DataValueComposite withValue(String key, DataValue value) {
        DataValueCodec.checkKey(key);
        Objects.requireNonNull(value, "Panel composite member " + key);
        // An equal value already stored under the key returns this same instance, skipping the
        // copy and revalidation; an absent key yields null, which never equals a value.
        if (value.equals(members.get(key))) return this;

        LinkedHashMap<String, DataValue> copy = new LinkedHashMap<>(members);
        copy.put(key, value);
        return new DataValueComposite(copy);
    }

    public DataValueComposite withoutValue(String key) {
        DataValueCodec.checkKey(key);
        if (!members.containsKey(key)) return this;

        LinkedHashMap<String, DataValue> copy = new LinkedHashMap<>(members);
        copy.remove(key);
        return new DataValueComposite(copy);
    }

    /**
     * Converts a Lua table. Keys must be strings and values must fit the panel types; anything
     * else makes the conversion throw.
     */
    public static DataValueComposite fromLuaTable(Map<?, ?> table) { return DataValueConversions.fromLuaTable(table); }

    public Set<String> values() {
        return members.keySet();
    }

    @Override
    public DataType getType() {
        return DataType.COMPOSITE;
    }

    @Override
    public DataValueComposite copy() {
        // Every member already validates and is immutable, so the composite can be shared safely.
        return this;
    }

    @Override
    public String toString() {
        return "< PACKED >";
    }

    @Override
    public boolean equals(Object object) {
        // Map equality ignores order, so composites with the same members inserted in a different
        // order are equal.
        return this == object || object instanceof DataValueComposite other && members.equals(other.members);
    }

    @Override
    public int hashCode() {
        return members.hashCode();
    }
}
