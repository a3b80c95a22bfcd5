/*
 * Captures a validated, finite copy of an interpreter state for the editor and round-trips it
 * through NBT. `from` reads registers, the non-null stack slots, labels, aliases and counters from
 * an IC10State. The compact constructor then checks the scalars, bounds register indices to
 * -2..maxRegister and stack indices to 0..stackSize-1, and requires registers -2 and -1. `encode`
 * writes each map as a compound keyed by decimal index or by name. `decode` demands exactly the
 * twelve expected keys and exact tag types, then rebuilds through the same constructor, so decoded
 * data passes the same checks as live data.
 */
package com.cytavo.control.ic10;

import com.cytavo.control.EditError;
import com.cytavo.control.EditPath;
import com.cytavo.control.PanelFormatException;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.Tag;

/** Finite editor observation of one {@link IC10State}. It deliberately has no reference
 * to the compiled IC10 program or the host environment. */
public record IC10DebugSnapshot(
		int maxRegister,
		int stackSize,
		Map<Integer, ScriptValue> registers,
		Map<Integer, ScriptValue> stack,
		Map<String, ScriptValue> labels,
		Map<String, Integer> aliases,
		int line,
		int yieldTicks,
		boolean compiled,
		long executedInstructions,
		boolean executionCountSaturated,
		ScriptError error
) {
	/** Construct and deeply revalidate one observation, copying its maps into
	 * sorted, unmodifiable ones. */
	public IC10DebugSnapshot {
		// `&&` binds tighter than `||`, so the saturated flag is accepted only when the count is
		// pinned at Long.MAX_VALUE; for example, saturated with 5 executed instructions is
		// rejected.
		if (maxRegister < 0 || stackSize < 1 || executedInstructions < 0
				|| executionCountSaturated && executedInstructions != Long.MAX_VALUE)
			throw invalid("Invalid debugger scalar state");
		// The lower bound is -2 because registers -2 and -1 are the two slots whose presence is
		// required just below.
		registers = indexed(registers, -2, maxRegister);
		if (!registers.containsKey(-2) || !registers.containsKey(-1))
			throw invalid("Debugger snapshot is missing its stack or return pointer");
		// The stack map is sparse: `from` leaves null slots out, so an absent key means an empty
		// slot rather than an error.
		stack = indexed(stack, 0, stackSize - 1);
		// Copying into TreeMaps sorts the keys, so `encode` emits the same order whatever order
		// the caller's map had.
		labels = Collections.unmodifiableMap(new TreeMap<>(labels));
		aliases = Collections.unmodifiableMap(new TreeMap<>(aliases));
		// Names are checked on the stored copies, so what is validated is exactly what the record
		// keeps.
		labels.keySet().forEach(IC10DebugSnapshot::name);
		aliases.forEach((name, index) -> {
			name(name);
			// Alias targets share the register range, including the two reserved slots -2 and -1.
			if (index < -2 || index > maxRegister) throw invalid("Invalid debugger register alias");
		});
	}

	/**
	 * Copies into a sorted map after range-checking each key, so the caller's map is never kept
	 * and one bad index rejects the whole snapshot.
	 */
	private static Map<Integer, ScriptValue> indexed(Map<Integer, ScriptValue> values, int minimum, int maximum) {
		var copy = new TreeMap<Integer, ScriptValue>();
		values.forEach((index, value) -> {
			if (index < minimum || index > maximum) throw invalid("Invalid debugger storage index");
			copy.put(index, value);
		});
		return Collections.unmodifiableMap(copy);
	}

	private static void name(String name) {
		// A symbol name must be between 1 and 65,536 characters long.
		if (name.isEmpty() || name.length() > 65536) throw invalid("Invalid debugger symbol name");
	}

	/**
	 * The stack is gathered in index order, but the constructor re-sorts it anyway; the live
	 * state's maps are copied there too.
	 */
	public static IC10DebugSnapshot from(IC10State state) {
		var stack = new java.util.LinkedHashMap<Integer, ScriptValue>();
		for (int i = 0; i < state.stackSize(); i++) {
			var value = state.stackValue(i);
			if (value != null) stack.put(i, value);
		}
		return new IC10DebugSnapshot(
				state.node.maxRegister,
				state.stackSize(),
				state.registers(),
				stack,
				state.labels(),
				state.aliases(),
				state.line(),
				state.yieldTicks(),
				state.isCompiled(),
				state.executedInstructions(),
				state.executionCountSaturated(),
				state.errorCode());
	}

	/**
	 * Some tag keys differ from the component names ("yield", "executed", "saturated"), and
	 * `decode` must use the same spellings; the error is stored as its byte id.
	 */
	public CompoundTag encode() {
		var root = new CompoundTag();
		root.putInt("maxRegister", maxRegister);
		root.putInt("stackSize", stackSize);
		root.put("registers", encodeIndexed(registers));
		root.put("stack", encodeIndexed(stack));
		var encodedLabels = new CompoundTag();
		labels.forEach((name, value) -> encodedLabels.put(name, ScriptValueCodec.encode(value)));
		root.put("labels", encodedLabels);
		var encodedAliases = new CompoundTag();
		aliases.forEach(encodedAliases::putInt);
		root.put("aliases", encodedAliases);
		root.putInt("line", line);
		root.putInt("yield", yieldTicks);
		root.putBoolean("compiled", compiled);
		root.putLong("executed", executedInstructions);
		root.putBoolean("saturated", executionCountSaturated);
		root.putByte("error", error.id());
		return root;
	}

	private static CompoundTag encodeIndexed(Map<Integer, ScriptValue> values) {
		var tag = new CompoundTag();
		// Keys are plain decimal strings, so register -2 becomes "-2"; `decodeIndexed` requires
		// exactly this spelling back.
		values.forEach((index, value) -> tag.put(Integer.toString(index), ScriptValueCodec.encode(value)));
		return tag;
	}

	public static IC10DebugSnapshot decode(CompoundTag tag) {
		// Comparing the whole key set rejects both missing and unexpected fields in one check.
		if (!tag.keySet().equals(Set.of("maxRegister", "stackSize", "registers", "stack", "labels", "aliases",
				"line", "yield", "compiled", "executed", "saturated", "error"))) throw invalid("Invalid debugger fields");
		var labels = new LinkedHashMap<String, ScriptValue>();
		CompoundTag encodedLabels = tag.getCompound("labels").orElseThrow();
		for (String name : encodedLabels.keySet()) {
			name(name);
			labels.put(name, ScriptValueCodec.decode(encodedLabels.get(name)));
		}
		var aliases = new LinkedHashMap<String, Integer>();
		CompoundTag encodedAliases = tag.getCompound("aliases").orElseThrow();
		for (Map.Entry<String, Tag> entry : encodedAliases.entrySet()) {
			name(entry.getKey());
			// Only an exact IntTag is accepted, so an alias stored as another numeric tag type is
			// rejected rather than converted.
			if (entry.getValue() instanceof IntTag index) aliases.put(entry.getKey(), index.value());
			else throw invalid("Invalid debugger alias value");
		}
		return new IC10DebugSnapshot(
				integer(tag, "maxRegister"),
				integer(tag, "stackSize"),
				decodeIndexed(tag.getCompound("registers").orElseThrow()),
				decodeIndexed(tag.getCompound("stack").orElseThrow()),
				labels,
				aliases,
				integer(tag, "line"),
				integer(tag, "yield"),
				bool(tag, "compiled"),
				longValue(tag, "executed"),
				bool(tag, "saturated"),
				ScriptError.fromId(byteValue(tag, "error")));
	}

	private static int integer(CompoundTag tag, String key) {
		// The instanceof test fails both for a missing key (null) and for other numeric tag types,
		// such as a short.
		if (tag.get(key) instanceof IntTag value) return value.value();
		throw invalid("Invalid debugger integer: " + key);
	}

	private static long longValue(CompoundTag tag, String key) {
		if (tag.get(key) instanceof LongTag value) return value.value();
		throw invalid("Invalid debugger counter: " + key);
	}

	private static byte byteValue(CompoundTag tag, String key) {
		if (tag.get(key) instanceof ByteTag value) return value.value();
		throw invalid("Invalid debugger byte: " + key);
	}

	private static boolean bool(CompoundTag tag, String key) {
		byte value = byteValue(tag, key);
		// Only 0 and 1 are accepted, so a byte such as 2 is a format error rather than being read
		// as true.
		if (value != 0 && value != 1) throw invalid("Invalid debugger boolean: " + key);
		return value == 1;
	}

	private static Map<Integer, ScriptValue> decodeIndexed(CompoundTag tag) {
		var result = new java.util.LinkedHashMap<Integer, ScriptValue>();
		for (Map.Entry<String, Tag> entry : tag.entrySet()) {
			int index;
			try {
				index = Integer.parseInt(entry.getKey());
			} catch (NumberFormatException invalid) {
				throw invalid("Invalid debugger storage index");
			}
			// Parsing accepts "+5", "007" and "-0", but each of these re-prints differently ("5",
			// "7", "0"), so this check leaves one spelling per index and keeps encode and decode
			// exact inverses.
			if (!Integer.toString(index).equals(entry.getKey())) throw invalid("Non-canonical debugger storage index");
			result.put(index, ScriptValueCodec.decode(entry.getValue()));
		}
		return result;
	}

	/**
	 * Every validation failure in this record reports INVALID_VALUE against the program path; only
	 * the message differs.
	 */
	private static PanelFormatException invalid(String message) {
		return new PanelFormatException(EditError.INVALID_VALUE, EditPath.of(EditPath.Field.PROGRAM), message);
	}
}
