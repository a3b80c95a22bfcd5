/*
 * Holds a read-only snapshot of one endpoint as a panel sees it: its block position, whether a
 * provider was present, its in and out event names, and a default-valued prototype for each query.
 * capture builds it from a live ControlProvider. write and read round-trip it through NBT under
 * the keys position, available, in, out and queries. The query accessors look up prototypes and
 * their types by name.
 */
package com.cytavo.control;

import com.cytavo.control.nodes.ValuePrototype;
import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueCodec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

/// Immutable endpoint declaration: its position, availability, events and query prototypes.
public record PanelEndpoint(
	BlockPos position,
	boolean available,
	List<String> inEvents,
	List<String> outEvents,
	Map<String, DataValue> queryPrototypes
) {
	/**
	 * Copies every argument. The query map keeps insertion order in a LinkedHashMap, so queryNames
	 * and queryTypes follow the provider's order. List.copyOf rejects null elements.
	 */
	public PanelEndpoint {
		position = position.immutable();
		inEvents = List.copyOf(inEvents);
		outEvents = List.copyOf(outEvents);
		queryPrototypes = Collections.unmodifiableMap(new LinkedHashMap<>(queryPrototypes));
	}

	public List<String> queryNames() {
		return List.copyOf(queryPrototypes.keySet());
	}

	public DataValue queryPrototype(String name) {
		// An unknown name throws an INVALID_DOCUMENT PanelFormatException at the root path instead
		// of returning null.
		DataValue value = queryPrototypes.get(name);
		if (value == null)
			throw new PanelFormatException("Missing endpoint query declaration: " + name);
		return value;
	}

	public DataValue.DataType queryType(String name) {
		return queryPrototype(name).getType();
	}

	public Map<String, DataValue.DataType> queryTypes() {
		LinkedHashMap<String, DataValue.DataType> result = new LinkedHashMap<>();
		queryPrototypes.forEach((name, value) -> result.put(name, value.getType()));
		return Collections.unmodifiableMap(result);
	}

	public static PanelEndpoint capture(BlockPos position, ControlProvider provider) {
		// A null provider yields an unavailable endpoint at the position, with no events or
		// queries.
		if (provider == null)
			return new PanelEndpoint(position, false, List.of(), List.of(), Map.of());
		LinkedHashMap<String, DataValue> prototypes = new LinkedHashMap<>();
		provider.getQueryData().forEach((name, value) -> {
			// Stores the type's default value, not the provider's current query value.
			prototypes.put(name, ValuePrototype.typeDefault(value));
		});
		return new PanelEndpoint(
			position,
			true,
			provider.getInEvents(),
			provider.getOutEvents(),
			prototypes);
	}

	public CompoundTag write() {
		CompoundTag tag = new CompoundTag();
		tag.putLong("position", position.asLong());
		tag.putBoolean("available", available);
		tag.put("in", strings(inEvents));
		tag.put("out", strings(outEvents));
		tag.put("queries", DataValueCodec.encodeMap(queryPrototypes));
		return tag;
	}

	public static PanelEndpoint read(CompoundTag tag) {
		// Each key must be present. A missing one makes orElseThrow throw NoSuchElementException,
		// not PanelFormatException.
		return new PanelEndpoint(
			BlockPos.of(tag.getLong("position").orElseThrow()),
			tag.getBoolean("available").orElseThrow(),
			readStrings(tag.getList("in").orElseThrow()),
			readStrings(tag.getList("out").orElseThrow()),
			DataValueCodec.decodeMap(tag.getCompound("queries").orElseThrow()));
	}

	private static ListTag strings(List<String> values) {
		ListTag out = new ListTag();
		for (String value : values)
			out.add(StringTag.valueOf(value));
		return out;
	}

	private static List<String> readStrings(ListTag values) {
		ArrayList<String> out = new ArrayList<>(values.size());
		// Every list element must be a string tag, otherwise orElseThrow fails.
		for (int i = 0; i < values.size(); i++) out.add(values.getString(i).orElseThrow());
		return List.copyOf(out);
	}
}
