/*
 * Holds one event instance whose named fields carry typed values from a ControlEvents definition,
 * kept in the definition's field order. Reads and writes go through EventKeys checked against the
 * definition's field types. Instances can be copied, or written to and read from NBT under the
 * "name" and "vars" tags.
 */
package com.cytavo.control;

import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueBoolean;
import com.cytavo.control.types.DataValueEnum;
import com.cytavo.control.types.DataValueFloat;
import com.cytavo.control.types.DataValueString;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;

/**
 * 控制事件。
 * 字段值按定义顺序保存，类型由事件定义检查
 */
public final class ControlEvent {
	public final String name;
	/**
	 * Read-only live view of values, so it reflects later set calls.
	 */
	public final Map<String,DataValue> vars;
	private final ControlEvents.Definition definition;
	private final Map<String,DataValue> values = new LinkedHashMap<>();

	private ControlEvent(ControlEvents.Definition definition) {
		this.definition = definition;
		name = definition.name();
		for (EventKey<?> field : definition.fields())
			values.put(field.name(),field.initial());
		vars = Collections.unmodifiableMap(values);
	}
	/**
	 * The key type and the field type must accept each other, not just one way, before the stored
	 * value is checked and returned.
	 */
	public <T extends DataValue> T get(EventKey<T> key){
		EventKey<?> field = definition.field(key.name());
		if (!field.type().accepts(key.type()) || !key.type().accepts(field.type()))
			throw new IllegalArgumentException("Wrong event key: " + key.name());
		return key.type().check(values.get(key.name()));
	}
	/**
	 * Writing only needs the field type to accept the key type, and it returns this for chaining.
	 */
	public <T extends DataValue> ControlEvent set(EventKey<T> key, T value) {
		EventKey<?> field = definition.field(key.name());
		if (!field.type().accepts(key.type()))
			throw new IllegalArgumentException("Wrong event key: "+key.name());
		values.put(key.name(), key.type().check(value));
		return this;
	}
	public ControlEvent set(EventKey<DataValueFloat> key, float value) { return set(key, new DataValueFloat(value)); }
	public ControlEvent set(EventKey<DataValueBoolean> key, boolean value) { return set(key, new DataValueBoolean(value)); }
	public ControlEvent set(EventKey<DataValueString> key, String value) { return set(key, new DataValueString(value)); }
	public <E extends Enum<E>> ControlEvent set(EventKey<DataValueEnum<E>> key, E value) { return set(key, new DataValueEnum<>(value)); }
	/// Sets a field by name, checked against the type from the event definition.
	public ControlEvent setDynamic(String name, DataValue value) {
		values.put(name,definition.field(name).type().check(value));
		return this;
	}
	public ControlEvent copy() {
		// The new instance starts with initial values; clearing and then copying carries over this
		// instance's values and order.
		ControlEvent copy = new ControlEvent(definition);
		copy.values.clear();
		copy.values.putAll(values);
		return copy;
	}
	public CompoundTag writeToNBT(CompoundTag tag) {
		tag.putString("name", name);
		CompoundTag entries = new CompoundTag();
		// Each value writes its own tag under its field name.
		values.forEach((key, value) -> entries.put(key, value.writeToNBT()));
		tag.put("vars", entries);
		return tag;
	}
	public static ControlEvent readFromNBT(CompoundTag tag) {
		ControlEvent event = newEvent(tag.getString("name").orElseThrow(() -> new PanelFormatException("Missing event name")));
		CompoundTag entries = tag.getCompound("vars").orElseThrow(() -> new PanelFormatException("Missing event payload"));
		// Up to three entries beyond the defined fields are tolerated, and every defined field
		// must be present.
		if (entries.size() > event.definition.fields().size() + 3)
			throw new PanelFormatException("Unexpected event fields: " + event.name);
		for (EventKey<?> field : event.definition.fields())
			if (!entries.contains(field.name()))
				throw new PanelFormatException("Missing event field: " + field.name());
		// Each entry is decoded and type-checked against the definition, replacing the initial
		// value in place.
		for (String key : entries.keySet())
			event.setDynamic(key, DataValue.newFromNBT(entries.get(key)));
		return event;
	}
	public static ControlEvent newEvent(String name) { return new ControlEvent(ControlEvents.definition(name)); }
	public static ControlEvent getRegisteredEvent(String name) { return newEvent(name); }
	public static void init() { ControlEvents.names(); }
}
