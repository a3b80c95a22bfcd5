/*
 * Reads typed fields from panel NBT compounds and throws PanelFormatException when a field is
 * absent or holds another tag type, never substituting a default. Each failure carries an EditPath
 * from the root entry for the field name, plus the element index for list reads. Floats must be
 * finite, booleans must be byte 0 or 1, and UUIDs must be in canonical text form. Field names
 * longer than 128 characters are refused while the path is being built.
 */
package com.cytavo.control;

import java.util.UUID;

import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.StringTag;

/// Bounded, fail-fast reads for panel compounds. Failures report the
/// path of the field that was read.
public final class PanelTagRead {
	private PanelTagRead() {
	}

	public static CompoundTag compound(CompoundTag source,String field) {
		// A single instanceof test covers both a missing field (null) and a wrong tag type.
		if (source.get(field) instanceof CompoundTag value) return value;
		throw new PanelFormatException(EditError.INVALID_DOCUMENT,path(field),
			"Missing or invalid panel compound");
	}

	public static String text(CompoundTag source,String field) {
		if (source.get(field) instanceof StringTag value) return value.value();
		throw invalid(field,"text");
	}

	public static String text(CompoundTag source,String field,int maximumLength) {
		String value = text(source,field);
		// Length is checked only after the type check and counts UTF-16 units.
		if (value.length() > maximumLength)
			throw new PanelFormatException(EditError.LIMIT_EXCEEDED,path(field),
				"Panel text exceeds its limit");
		return value;
	}

	public static ListTag list(CompoundTag source,String field) {
		if (source.get(field) instanceof ListTag value) return value;
		throw invalid(field,"list");
	}

	public static float number(ListTag source,int index,String field) {
		// NaN and infinities fail the same way as a missing or non-float element.
		if (source.get(index) instanceof FloatTag value && Float.isFinite(value.value()))
			return value.value();
		throw new PanelFormatException(EditError.INVALID_VALUE,path(field).element(index),
			"Missing or invalid panel finite float");
	}

	public static float number(CompoundTag source,String field) {
		if (source.get(field) instanceof FloatTag value && Float.isFinite(value.value()))
			return value.value();
		throw invalid(field,"finite float");
	}

	public static int integer(CompoundTag source,String field) {
		if (source.get(field) instanceof IntTag value) return value.value();
		throw invalid(field,"integer");
	}

	public static long longValue(CompoundTag source,String field) {
		if (source.get(field) instanceof LongTag value) return value.value();
		throw invalid(field,"long");
	}

	public static boolean bool(CompoundTag source,String field) {
		// Byte values other than 0 and 1 are refused rather than treated as true.
		if (source.get(field) instanceof ByteTag value
			&& (value.value() == 0 || value.value() == 1))
			return value.value() == 1;
		throw invalid(field,"boolean byte");
	}

	public static int[] integers(CompoundTag source,String field) {
		if (source.get(field) instanceof IntArrayTag value) return value.getAsIntArray();
		throw invalid(field,"integer array");
	}

	public static UUID uuid(CompoundTag source,String field) {
		return uuid(text(source,field),path(field));
	}

	public static UUID uuid(String text,EditPath path) {
		UUID parsed;
		try {
			parsed = UUID.fromString(text);
		} catch (IllegalArgumentException malformed) {
			throw new PanelFormatException(EditError.INVALID_IDENTITY,path,"Invalid panel identity",malformed);
		}
		// UUID.fromString also accepts non-canonical text such as uppercase hex; a round trip
		// through toString rejects any text that does not come back unchanged.
		if (!parsed.toString().equals(text))
			throw new PanelFormatException(EditError.INVALID_IDENTITY,path,"Noncanonical panel identity");
		return parsed;
	}

	private static PanelFormatException invalid(String field,String expected) {
		return new PanelFormatException(EditError.INVALID_VALUE,path(field),
			"Missing or invalid panel " + expected);
	}

	private static EditPath path(String field) {
		if (field.length() > 128)
			throw new PanelFormatException(EditError.LIMIT_EXCEEDED,EditPath.of(EditPath.Field.DOCUMENT),
				"Panel field name exceeds its limit");
		return EditPath.ROOT.entry(field);
	}
}
