/*
 * Estimates two sizes for panel NBT data: a rough heap footprint and the exact serialized byte
 * count. measure walks a tag tree for the heap figure and writes the tag to a discarding stream
 * for the wire figure. namedEntry, textCost and networkRoot add the framing bytes for keys,
 * strings and root tags, so callers can build totals with plus and minus and check them with fits.
 * Size and depth overruns surface as a PanelFormatException carrying a limit error.
 */
package com.cytavo.control;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UTFDataFormatException;
import java.io.UncheckedIOException;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public record ValueWireCost(long heapBytes, long wireBytes) {
	private static final long COMPOUND_BASE_HEAP = 48L;
	public static final ValueWireCost ZERO = new ValueWireCost(0, 0);
	public static final ValueWireCost EMPTY_COMPOUND = measure(new CompoundTag());
	/**
	 * Both counts must stay non-negative, so minus throws when the other cost is larger in either
	 * dimension.
	 */
	public ValueWireCost {
		if (heapBytes < 0 || wireBytes < 0)
			throw new IllegalArgumentException("Negative panel wire cost");
	}

	/**
	 * Overflow in either sum throws ArithmeticException rather than wrapping.
	 */
	public ValueWireCost plus(ValueWireCost other) {
		return new ValueWireCost(
			Math.addExact(heapBytes, other.heapBytes),
			Math.addExact(wireBytes, other.wireBytes)
		);
	}

	public ValueWireCost minus(ValueWireCost other) {
		return new ValueWireCost(
			Math.subtractExact(heapBytes, other.heapBytes),
			Math.subtractExact(wireBytes, other.wireBytes)
		);
	}

	public ValueWireCost namedEntry(String key) {
		return namedEntry(key, heapBytes, wireBytes);
	}

	/**
	 * The extra wire cost of a compound entry is one type byte, a two-byte name length and the
	 * key's modified UTF-8 bytes, so for key "ab" it is 3 + 2 = 5 bytes.
	 */
	public static ValueWireCost namedEntry(String key, long heapBytes, long wireBytes) {
		int stringBytes = modifiedUtfBytes(key);
		return new ValueWireCost(
			Math.addExact(heapBytes, entryHeapBytes(key, stringBytes)),
			Math.addExact(wireBytes, 3L + stringBytes)
		);
	}

	private static long entryHeapBytes(String key, long stringBytes) {
		// Estimated heap cost of one map entry together with its key string.
		return 64L + 2L * key.length();
	}

	public ValueWireCost networkRoot() {
		return new ValueWireCost(heapBytes, Math.addExact(wireBytes, 1L));
	}

	/**
	 * Both dimensions must be within the limit, and exceeding either one fails.
	 */
	public boolean fits(ValueWireCost limit) {
		return heapBytes <= limit.heapBytes && wireBytes <= limit.wireBytes;
	}

	public static ValueWireCost measure(Tag tag) {
		long heapBytes = accountedHeap(tag, 0);
		try (DataOutputStream output = new DataOutputStream(OutputStream.nullOutputStream())) {
			tag.write(output);
			// DataOutputStream's counter saturates at Integer.MAX_VALUE, so reaching that value
			// means the true size cannot be known.
			if (output.size() == Integer.MAX_VALUE)
				throw limit("Panel NBT wire cost exceeds the counting range");
			return new ValueWireCost(heapBytes, output.size());
		} catch (UTFDataFormatException tooLong) {
			throw limit("Panel NBT string exceeds the modified UTF-8 wire limit");
		} catch (IOException outputNeverFails) {
			throw new UncheckedIOException("Cannot measure panel NBT payload", outputNeverFails);
		}
	}

	/**
	 * The two extra wire bytes are the length prefix written before the string's bytes.
	 */
	public static ValueWireCost textCost(String text) {
		int stringBytes = modifiedUtfBytes(text);
		return new ValueWireCost(
			textHeapBytes(text, stringBytes),
			2L + stringBytes
		);
	}

	private static long textHeapBytes(String text, long stringBytes) {
		// Estimated heap cost of a string: fixed overhead plus two bytes per character.
		return 36L + 2L * text.length();
	}

	private static long accountedHeap(Tag tag, int nestingDepth) {
		return switch (tag) {
			case CompoundTag compound -> {
				requireDepth(nestingDepth);
				long accounted = COMPOUND_BASE_HEAP;
				for (Map.Entry<String, Tag> entry : compound.entrySet())
					accounted = Math.addExact(accounted, Math.addExact(
						entryHeapBytes(entry.getKey(), modifiedUtfBytes(entry.getKey())),
						accountedHeap(entry.getValue(), nestingDepth + 1)
					));
				yield accounted;
			}
			case ListTag list -> {
				requireDepth(nestingDepth);
				// commonType stays 0 for an empty list and ends as the shared element id when
				// every element matches. It is forced to the compound id as soon as two ids
				// differ.
				byte commonType = 0;
				for (Tag element : list) {
					if (commonType == 0)
						commonType = element.getId();
					else if (commonType != element.getId()) {
						commonType = CompoundTag.TAG_COMPOUND;
						break;
					}
				}
				// This is 36 bytes of list overhead plus four bytes per element slot.
				long accounted = 36L + 4L * list.size();
				for (Tag element : list) {
					// In a compound-typed list, non-compound elements and compounds holding only
					// an empty key get an extra wrapper layer. A list of an int and a string is
					// mixed, so each of its elements adds 48 + 64 bytes and one nesting level.
					boolean canonicalCompound = commonType == CompoundTag.TAG_COMPOUND
						&& (!(element instanceof CompoundTag child)
							|| child.size() == 1 && child.contains(""));
					int wrapperDepth = nestingDepth + (canonicalCompound ? 1 : 0);
					if (canonicalCompound)
						// Such elements are counted as wrapped in a compound with an empty key.
						requireDepth(wrapperDepth);
					long elementHeap = accountedHeap(element, wrapperDepth + 1);
					long compatibilityWrapper = canonicalCompound ? COMPOUND_BASE_HEAP + entryHeapBytes("", 0) : 0;
					accounted = Math.addExact(accounted, Math.addExact(elementHeap, compatibilityWrapper));
				}
				yield accounted;
			}
			case StringTag text -> textHeapBytes(text.value(), modifiedUtfBytes(text.value()));
			default -> {
				long heapBytes = tag.sizeInBytes();
				if (heapBytes < 0)
					throw limit("Panel NBT heap cost overflow");
				yield heapBytes;
			}
		};
	}

	private static void requireDepth(int nestingDepth) {
		// Compounds and lists nested 512 levels deep are rejected, and wrapper layers count as
		// levels.
		if (nestingDepth >= 512)
			throw limit("Panel NBT exceeds the decoder depth limit");
	}

	private static int modifiedUtfBytes(String text) {
		long bytes = 0;
		for (int index = 0; index < text.length(); index++) {
			char value = text.charAt(index);
			// Characters 1..0x7f take one byte, those up to 0x7ff take two, and the rest take
			// three. NUL (0) falls into the two-byte case, matching how modified UTF-8 encodes it.
			bytes += value >= 1 && value <= 0x7f ? 1 : value <= 0x7ff ? 2 : 3;
			// The running total is checked after each character, so text over 65535 bytes fails
			// before the int cast.
			if (bytes > 0xffff)
				throw limit("Panel NBT key exceeds the modified UTF-8 wire limit");
		}
		return (int) bytes;
	}

	private static PanelFormatException limit(String message) {
		return new PanelFormatException(EditError.LIMIT_EXCEEDED, EditPath.of(EditPath.Field.DOCUMENT), message);
	}
}
