/*
 * Builds a frozen, size-limited copy of a panel's global variables and per-control variables, and
 * converts it to and from an NBT compound. capture reads the panel's controls and global variables
 * into maps. The compact constructor then checks every map against the 256-control and 4096-value
 * limits, validates keys and checks the summed wire cost before storing unmodifiable copies.
 * encode writes a "globals" compound and a "controls" compound keyed by UUID string. decode
 * rejects any other layout and sends its result through the same constructor, so decoded data
 * passes the same checks.
 */
package com.cytavo.control;

import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueCodec;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

// 运行时变量的只读视图：全局变量加上各控件的变量。
public record RuntimeVariableSnapshot(Map<String, DataValue> globals, Map<UUID, Map<String, DataValue>> controls) {
	public RuntimeVariableSnapshot {
		// Globals are checked and copied first so that their cost can seed the running total.
		globals = values(globals);
		// The control count is rejected before any per-control map is copied.
		if (controls.size() > 256) throw limit("Runtime variable view has too many controls");
		var copy = new LinkedHashMap<UUID, Map<String, DataValue>>();
		// 累计全部变量的线上开销，最后一次性核对预算。
		var cost = PanelWireBudget.valueEntries(globals);
		for (var entry : controls.entrySet()) {
			// Each control's map is copied and frozen, so later edits to the caller's map do not
			// show through.
			var variables = values(entry.getValue());
			copy.put(entry.getKey(), variables);
			cost = cost.plus(PanelWireBudget.valueEntries(variables));
		}
		// The budget is checked once over the combined cost, and any overrun is reported against
		// the VARIABLES path.
		PanelWireBudget.requireVariables(cost, EditPath.of(EditPath.Field.VARIABLES));
		// The LinkedHashMap keeps the caller's iteration order for encoding.
		controls = Collections.unmodifiableMap(copy);
	}
	private static Map<String, DataValue> values(Map<String, DataValue> values) {
		// An oversized map fails with LIMIT_EXCEEDED before any of its keys are checked.
		if (values.size() > 4096) throw limit("Runtime variable view has too many values");
		values.keySet().forEach(DataValueCodec::checkKey);
		return Collections.unmodifiableMap(new LinkedHashMap<>(values));
	}
	public static RuntimeVariableSnapshot capture(ControlPanel panel) {
		var controls = new LinkedHashMap<UUID, Map<String, DataValue>>();
		for (var control : panel.controls)
			if (controls.putIfAbsent(control.id(), control.vars) != null) throw new IllegalStateException("Duplicate control identity in runtime variable view");
		return new RuntimeVariableSnapshot(panel.globalVars, controls);
	}
	public CompoundTag encode() {
		var tag = new CompoundTag();
		tag.put("globals", Control.writeDataMap(globals));
		var controls = new CompoundTag();
		this.controls.forEach((id, variables) -> controls.put(id.toString(), Control.writeDataMap(variables)));
		tag.put("controls", controls);
		return tag;
	}
	public static RuntimeVariableSnapshot decode(CompoundTag tag) {
		// Set equality rejects both missing and extra fields, so a tag holding "globals",
		// "controls" and "version" fails.
		if (!tag.keySet().equals(Set.of("globals", "controls"))) throw invalid("Invalid runtime variable view fields");
		// If a compound is absent, the empty Optional throws NoSuchElementException rather than
		// PanelFormatException.
		var globals = readValues(tag.getCompound("globals").orElseThrow());
		var encodedControls = tag.getCompound("controls").orElseThrow();
		if (encodedControls.size() > 256) throw limit("Runtime variable view has too many controls");
		var controls = new LinkedHashMap<UUID, Map<String, DataValue>>();
		for (var name : encodedControls.keySet()) {
			final UUID id;
			try { id = UUID.fromString(name); }
			catch (IllegalArgumentException ex) { throw invalid("Invalid runtime variable control identity"); }
			// fromString also accepts non-canonical spellings such as uppercase hex, which
			// toString renders in lowercase, so those names fail here and each control keeps a
			// single encoding.
			if (!id.toString().equals(name)) throw invalid("Non-canonical runtime variable control identity");
			controls.put(id, readValues(encodedControls.getCompound(name).orElseThrow()));
		}
		// Routing through the constructor re-applies the key checks and the combined wire budget.
		return new RuntimeVariableSnapshot(globals, controls);
	}
	private static Map<String, DataValue> readValues(CompoundTag tag) {
		// The size is checked before any entry is decoded.
		if (tag.size() > 4096) throw limit("Runtime variable view has too many values");
		var values = new LinkedHashMap<String, DataValue>();
		for (var key : tag.keySet()) {
			DataValueCodec.checkKey(key);
			values.put(key, DataValueCodec.decode(tag.get(key)));
		}
		// The returned map is mutable; the constructor freezes its own copy.
		return values;
	}
	/**
	 * limit and invalid attach the same VARIABLES path and differ only in the error code.
	 */
	private static PanelFormatException limit(String message) { return new PanelFormatException(EditError.LIMIT_EXCEEDED, EditPath.of(EditPath.Field.VARIABLES), message); }
	private static PanelFormatException invalid(String message) { return new PanelFormatException(EditError.INVALID_VALUE, EditPath.of(EditPath.Field.VARIABLES), message); }
}
