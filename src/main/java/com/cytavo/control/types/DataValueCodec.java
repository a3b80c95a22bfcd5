/*
 * Converts panel values to and from NBT compounds tagged with a version and a type. Encoding runs
 * inspect over the whole value before write emits anything; decoding checks limits while read
 * rebuilds the value. Both directions charge one Budget per call, or per whole map, that caps
 * nesting depth, total value count and total text characters. read also enforces per-field limits
 * on type length, key length, string length and composite size. Errors name their position as a
 * path such as $.a.b.
 */
package com.cytavo.control.types;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * Application-owned, versioned wire protocol for panel values.
 *
 * <p>Encoding and decoding both enforce the panel value's own nesting, count and
 * text budgets.
 */
public final class DataValueCodec {
	public static final int VERSION = 1;
	private static final String VERSION_KEY = "version";
	private static final String TYPE_KEY = "type";
	private static final String VALUE_KEY = "value";
	private static final String DOMAIN_KEY = "domain";

	/**
	 * Deepest allowed depth index: the root is depth 0 and Budget.value throws only above 8, so
	 * nine levels pass.
	 */
	private static final int MAXIMUM_VALUE_DEPTH = 8;
	/**
	 * Counts every value, composites included, across one top-level call.
	 */
	private static final int MAXIMUM_VALUES = 8_192;
	/**
	 * Sum of string lengths, enum domain plus member lengths, and key lengths across one call.
	 */
	private static final int MAXIMUM_TEXT_CHARACTERS = 1_048_576;
	private static final int MAXIMUM_TYPE_LENGTH = 16;
	private static final int MAXIMUM_KEY_LENGTH = 128;
	private static final int MAXIMUM_MEMBERS_PER_COMPOSITE = 128;
	private static final int MAXIMUM_STRING_LENGTH = 16_384;
	private static final int MAXIMUM_MAP_ENTRIES = 4_096;

	private DataValueCodec() {}

	public static CompoundTag encode(DataValue value) {
		validate(value);
		return write(value);
	}

	public static DataValue decode(Tag tag) {
		return read(tag, new Budget(), 0, "$");
	}

	/**
	 * Every entry is checked against one shared budget before the tag is built, so a failure
	 * leaves no partly written tag.
	 */
	public static CompoundTag encodeMap(Map<String, ? extends DataValue> values) {
		if (values.size() > MAXIMUM_MAP_ENTRIES)
			throw new DataValueFormatException("Too many panel values");
		Budget budget = new Budget();
		values.forEach((key, value) -> {
			checkKey(key);
			budget.text(key.length(), "$");
			// Each entry starts again at depth 0 but draws on the same value and text totals.
			inspect(value, budget, 0, "$." + key);
		});
		CompoundTag tag = new CompoundTag();
		values.forEach((key, value) -> tag.put(key, write(value)));
		return tag;
	}

	public static Map<String, DataValue> decodeMap(CompoundTag tag) {
		if (tag.size() > MAXIMUM_MAP_ENTRIES)
			throw malformed("$", "too many panel values");
		// A single budget spans all entries, so many small entries can still exceed the total
		// limits.
		Budget budget = new Budget();
		LinkedHashMap<String, DataValue> values = new LinkedHashMap<>();
		for (String key : tag.keySet()) {
			readKey(key, budget, "$");
			values.put(key, read(tag.get(key), budget, 0, "$." + key));
		}
		return Collections.unmodifiableMap(values);
	}

	static void checkText(String value, String description, int maximum) {
		if (value.length() > maximum)
			throw new DataValueFormatException(description + " exceeds " + maximum + " characters");
	}

	public static void checkKey(String key) {
		checkText(key, "Panel key", MAXIMUM_KEY_LENGTH);
		if (key.isBlank()) throw new DataValueFormatException("Panel keys must not be blank");
	}

	public static void validate(DataValue value) {
		inspect(value, new Budget(), 0, "$");
	}

	/**
	 * Counts the value and checks depth before dispatching. For example, a composite with two
	 * string members charges three values, plus both key lengths and both string lengths.
	 */
	private static void inspect(DataValue value, Budget budget, int depth, String path) {
		budget.value(depth, path);
		switch (value) {
			case DataValueFloat number -> {
				// Scalars carry no text to charge.
			}
			case DataValueBoolean truth -> {
				// Nothing to validate.
			}
			case DataValueString string -> budget.text(string.value().length(), path);
			case DataValueEnum<?> enumValue ->
					budget.text(enumValue.domain().length() + enumValue.value().name().length(), path);
			case DataValueComposite composite -> {
				for (Map.Entry<String, DataValue> member : composite.entries().entrySet()) {
					budget.text(member.getKey().length(), path);
					inspect(member.getValue(), budget, depth + 1, path + "." + member.getKey());
				}
			}
		}
	}

	/**
	 * Does no checks of its own; encode and encodeMap inspect the value before calling it.
	 */
	private static CompoundTag write(DataValue value) {
		CompoundTag tag = new CompoundTag();
		tag.putInt(VERSION_KEY, VERSION);
		tag.putString(TYPE_KEY, value.getType().id());
		switch (value) {
			case DataValueFloat number -> tag.putFloat(VALUE_KEY, number.value());
			case DataValueBoolean truth -> tag.putBoolean(VALUE_KEY, truth.value());
			case DataValueString string -> tag.putString(VALUE_KEY, string.value());
			case DataValueEnum<?> enumValue -> {
				tag.putString(DOMAIN_KEY, enumValue.domain());
				tag.putString(VALUE_KEY, enumValue.value().name());
			}
			case DataValueComposite composite -> {
				CompoundTag members = new CompoundTag();
				composite.entries().forEach((key, member) -> members.put(key, write(member)));
				tag.put(VALUE_KEY, members);
			}
		}
		return tag;
	}

	private static DataValue read(Tag raw, Budget budget, int depth, String path) {
		// Charged before the tag's shape is checked, so even a malformed tag counts toward the
		// limits.
		budget.value(depth, path);
		if (!(raw instanceof CompoundTag tag))
			throw malformed(path, "expected a tagged value compound");
		// The version must be stored as an IntTag equal to VERSION; the same number stored as
		// another tag type is rejected.
		if (!(tag.get(VERSION_KEY) instanceof IntTag version) || version.value() != VERSION)
			throw malformed(path, "unsupported or missing value format version");
		String type = string(tag, TYPE_KEY, path);
		// Bounds the type text that the unknown-type message at the end echoes back.
		if (type.length() > MAXIMUM_TYPE_LENGTH) throw malformed(path, "value type identifier is too long");
		// The key set must match exactly, so both extra and missing fields fail; only enums carry
		// a domain field.
		shape(tag, path, type.equals("enum")
				? Set.of(VERSION_KEY, TYPE_KEY, DOMAIN_KEY, VALUE_KEY)
				: Set.of(VERSION_KEY, TYPE_KEY, VALUE_KEY));
		return switch (type) {
			case "number" -> {
				// NaN and the infinities are rejected along with non-float tags.
				if (!(tag.get(VALUE_KEY) instanceof FloatTag number) || !Float.isFinite(number.value()))
					throw malformed(path, "expected a finite float");
				yield new DataValueFloat(number.value());
			}
			case "boolean" -> {
				// Only 0 or 1 is accepted, e.g. a byte of 2 is malformed rather than read as true.
				if (!(tag.get(VALUE_KEY) instanceof ByteTag truth) || truth.value() != 0 && truth.value() != 1)
					throw malformed(path, "expected a boolean byte equal to zero or one");
				yield DataValueBoolean.of(truth.value() == 1);
			}
			case "string" -> {
				String value = string(tag, VALUE_KEY, path);
				if (value.length() > MAXIMUM_STRING_LENGTH) throw malformed(path, "string is too long");
				budget.text(value.length(), path);
				yield new DataValueString(value);
			}
			case "enum" -> {
				String domain = string(tag, DOMAIN_KEY, path);
				String member = string(tag, VALUE_KEY, path);
				if (domain.length() > MAXIMUM_KEY_LENGTH || member.length() > MAXIMUM_KEY_LENGTH)
					throw malformed(path, "enum identifier is too long");
				budget.text(domain.length() + member.length(), path);
				// An IllegalArgumentException from the lookup is rethrown with the path prefixed
				// to its message.
				try {
					yield DataEnumDomains.decode(domain, member);
				} catch (IllegalArgumentException exception) {
					throw new DataValueFormatException(path + ": " + exception.getMessage(), exception);
				}
			}
			case "composite" -> {
				if (!(tag.get(VALUE_KEY) instanceof CompoundTag members))
					throw malformed(path, "expected composite members");
				// The member count is checked before any member is read.
				if (members.size() > MAXIMUM_MEMBERS_PER_COMPOSITE)
					throw malformed(path, "too many composite members");
				LinkedHashMap<String, DataValue> values = new LinkedHashMap<>();
				for (String key : members.keySet()) {
					readKey(key, budget, path);
					// Members are read one level deeper, with the key appended to the path, e.g.
					// $.a then $.a.b.
					values.put(key, read(members.get(key), budget, depth + 1, path + "." + key));
				}
				yield new DataValueComposite(values);
			}
			default -> throw malformed(path, "unknown value type: " + type);
		};
	}

	/**
	 * Rejects blank keys and keys longer than 128 characters, then charges the key length to the
	 * text budget.
	 */
	private static void readKey(String key, Budget budget, String path) {
		if (key.isBlank() || key.length() > MAXIMUM_KEY_LENGTH)
			throw malformed(path, "invalid member key");
		budget.text(key.length(), path);
	}

	private static String string(CompoundTag tag, String field, String path) {
		if (!(tag.get(field) instanceof StringTag value))
			throw malformed(path, "expected string field " + field);
		return value.value();
	}

	private static void shape(CompoundTag tag, String path, Set<String> allowed) {
		// Set equality, so the order of keys in the tag does not matter.
		if (!tag.keySet().equals(allowed))
			throw malformed(path, "unexpected or missing value fields");
	}

	private static DataValueFormatException malformed(String path, String reason) {
		return new DataValueFormatException(path + ": " + reason);
	}

	/**
	 * Holds running totals for a single encode or decode call and is discarded afterwards.
	 */
	private static final class Budget {
		private int values;
		private int characters;

		void value(int depth, String path) {
			if (depth > MAXIMUM_VALUE_DEPTH) throw malformed(path, "value nesting is too deep");
			// Pre-increment, so the 8,193rd value is the first to throw.
			if (++values > MAXIMUM_VALUES) throw malformed(path, "too many values");
		}

		void text(int length, String path) {
			// Compares the length against the remaining capacity so the sum never overflows. For
			// example, with 1,048,000 characters used, a length of 600 exceeds the remaining 576
			// and throws.
			if (length > MAXIMUM_TEXT_CHARACTERS - characters)
				throw malformed(path, "total value text is too long");
			characters += length;
		}
	}
}
