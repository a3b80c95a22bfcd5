/*
 * Converts lists of variable edits to and from a compound of numbered entries "e0", "e1" and so
 * on. Each entry is a compound holding a scope, an optional control id, a name, a kind and an
 * optional value. Both directions pass through lastIntent, which caps the count, validates names
 * and keeps only the last edit per scope and name, so encoded data never repeats a target. decode
 * rejects gaps in numbering, unknown scopes or kinds, over-long text and any entry whose field set
 * differs from its schema.
 */
package com.cytavo.control;

import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueFormatException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;

public final class VariableEditsCodec {
	private VariableEditsCodec() {}

	private record Target(VariableScope scope, String name) {}

	/**
	 * With [set A, set B, remove A] the result is [remove A, set B]: A keeps its first position
	 * but takes its last edit.
	 */
	public static List<VariableEdit> lastIntent(List<VariableEdit> edits) {
		if (edits.size() > 1052672)
			throw new PanelFormatException(EditError.LIMIT_EXCEEDED, EditPath.of(EditPath.Field.VARIABLES), "Too many variable edits");
		LinkedHashMap<Target, VariableEdit> intent = new LinkedHashMap<>();
		for (VariableEdit edit : edits) {
			validateName(edit.name());
			intent.put(new Target(edit.scope(), edit.name()), edit); // put keeps first-write order and replaces in place
		}
		return List.copyOf(intent.values());
	}

	public static CompoundTag encode(List<VariableEdit> rawEdits) {
		CompoundTag operations = new CompoundTag();
		int index = 0;
		for (VariableEdit edit : lastIntent(rawEdits)) {
			CompoundTag tag = new CompoundTag();
			// Exhaustive wire mapping over the sealed scope and operation types.
			switch (edit.scope()) {
				case VariableScope.Global ignored -> tag.putString("scope", "global");
				case VariableScope.ControlScope scope -> {
					tag.putString("scope", "control");
					tag.putString("control", scope.id().toString());
				}
			}
			tag.putString("name", edit.name());
			switch (edit) {
				case VariableEdit.SetValue set -> {
					tag.putString("kind", "set");
					tag.put("value", set.value().writeToNBT());
				}
				case VariableEdit.Remove ignored -> tag.putString("kind", "remove");
			}
			// Indices are dense from 0, which decode relies on.
			operations.put("e" + index++, tag);
		}
		return operations;
	}

	public static List<VariableEdit> decode(CompoundTag operations) {
		if (operations.size() > 1052672)
			throw new PanelFormatException(EditError.LIMIT_EXCEEDED, EditPath.of(EditPath.Field.VARIABLES), "Too many variable edits");
		List<VariableEdit> edits = new ArrayList<>();
		// Because size equals n and every key from e0 to e(n-1) must exist, no other top-level key
		// can be present.
		for (int index = 0; index < operations.size(); index++) {
			CompoundTag tag = operations.getCompound("e" + index).orElseThrow(() -> invalid("Missing variable operation"));
			VariableScope scope = switch (text(tag, "scope")) {
				case "global" -> VariableScope.Global.INSTANCE;
				case "control" -> {
					String id = text(tag, "control");
					yield new VariableScope.ControlScope(PanelTagRead.uuid(id, EditPath.of(EditPath.Field.VARIABLES).entry("control")));
				}
				default -> throw invalid("Unknown variable scope");
			};
			String name = text(tag, "name");
			validateName(name);
			String kind = text(tag, "kind");
			// The expected keys are built from the scope and kind, then compared with the tag's
			// actual keys after parsing, so both missing and extra fields are rejected.
			Set<String> fields = new HashSet<>(Set.of("scope", "name", "kind"));
			if (scope instanceof VariableScope.ControlScope)
				fields.add("control");
			switch (kind) {
				case "set" -> {
					fields.add("value");
					try {
						edits.add(new VariableEdit.SetValue(scope, name, DataValue.newFromNBT(tag.get("value"))));
					} catch (DataValueFormatException invalid) {
						// The path carries the entry index and variable name to locate the bad
						// value.
						throw new PanelFormatException(EditError.INVALID_VALUE, EditPath.of(EditPath.Field.VARIABLES).element(index).entry(name), "Invalid variable operation value", invalid);
					}
				}
				case "remove" -> edits.add(new VariableEdit.Remove(scope, name));
				default -> throw invalid("Unknown variable operation");
			}
			if (!fields.equals(tag.keySet()))
				throw invalid("Variable operation fields differ from its schema");
		}
		return lastIntent(edits);
	}

	private static String text(CompoundTag tag, String field) {
		String value = PanelTagRead.text(tag, field);
		// This cap applies to every text field, including scope, kind and control id, not only
		// names.
		if (value.length() > 128)
			throw invalid("Variable operation text exceeds its limit");
		return value;
	}

	private static void validateName(String name) {
		// Names must be 1 to 128 characters, and lastIntent applies this check to edits being
		// encoded as well.
		if (name.isEmpty() || name.length() > 128)
			throw invalid("Invalid variable name");
	}

	private static PanelFormatException invalid(String message) {
		return new PanelFormatException(EditError.INVALID_VALUE, EditPath.of(EditPath.Field.VARIABLES), message);
	}
}
