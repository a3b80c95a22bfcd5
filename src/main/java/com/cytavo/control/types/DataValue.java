/*
 * Sealed base for the five kinds of panel value, whose encoded byte costs are computed lazily and
 * cached. The first call to wireHeapBytes or wirePayloadBytes runs initializeWireCost. Numbers and
 * booleans reuse costs measured once from sample values in ScalarWireCosts, while other values are
 * measured from their own DataValueCodec encoding. NBT conversion goes entirely through
 * DataValueCodec. DataType gives each kind a wire id and an RGB colour.
 */
package com.cytavo.control.types;

import com.cytavo.control.ValueWireCost;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

/**
 * An immutable, strongly-typed value exchanged by the panel runtime.
 */
public abstract sealed class DataValue permits DataValueFloat, DataValueBoolean, DataValueString, DataValueEnum, DataValueComposite {
	/**
	 * Not volatile: it is written before the volatile cachedHeapBytes inside initializeWireCost,
	 * so a reader that sees a non-negative heap value also sees this field.
	 */
	private long cachedWireBytes;
	/**
	 * -1 means "not yet measured"; measured costs are stored here as zero or more.
	 */
	private volatile long cachedHeapBytes = -1L;

	public final ValueWireCost wireCost() {
		// Java evaluates arguments left to right, so wireHeapBytes() fills the cache before
		// cachedWireBytes is read.
		return new ValueWireCost(wireHeapBytes(), cachedWireBytes);
	}

	public final long wireHeapBytes() {
		if (cachedHeapBytes < 0L) initializeWireCost();
		return cachedHeapBytes;
	}

	public final long wirePayloadBytes() {
		if (cachedHeapBytes < 0L) initializeWireCost();
		return cachedWireBytes;
	}

	/**
	 * Callers skip the lock once cachedHeapBytes is set, and the recheck inside the lock stops two
	 * racing threads from measuring twice.
	 */
	private synchronized void initializeWireCost() {
		if (cachedHeapBytes >= 0L) return;
		// Scalars encode to a fixed shape, so reuse costs measured once on a sample value;
		// every other value is measured from its own encoding.
		switch (this) {
			case DataValueFloat number -> {
				cachedWireBytes = ScalarWireCosts.NUMBER_WIRE;
				cachedHeapBytes = ScalarWireCosts.NUMBER_HEAP;
			}
			case DataValueBoolean truth -> {
				cachedWireBytes = ScalarWireCosts.BOOLEAN_WIRE;
				cachedHeapBytes = ScalarWireCosts.BOOLEAN_HEAP;
			}
			default -> {
				// encode validates first, so a value over the codec budgets throws here and caches
				// no cost.
				ValueWireCost measured = ValueWireCost.measure(DataValueCodec.encode(this));
				cachedWireBytes = measured.wireBytes();
				cachedHeapBytes = measured.heapBytes();
			}
		}
	}

	/**
	 * Holder class: its static block runs on first access, so the sample values are encoded only
	 * when a number or boolean cost is first needed.
	 */
	private static final class ScalarWireCosts {
		private static final long NUMBER_HEAP;
		private static final long NUMBER_WIRE;
		private static final long BOOLEAN_HEAP;
		private static final long BOOLEAN_WIRE;

		static {
			ValueWireCost number = ValueWireCost.measure(DataValueCodec.encode(new DataValueFloat(0f)));
			ValueWireCost truth = ValueWireCost.measure(DataValueCodec.encode(DataValueBoolean.of(false)));
			NUMBER_HEAP = number.heapBytes();
			NUMBER_WIRE = number.wireBytes();
			BOOLEAN_HEAP = truth.heapBytes();
			BOOLEAN_WIRE = truth.wireBytes();
		}
	}

	public abstract DataType getType();
	public abstract DataValue copy();

	public final CompoundTag writeToNBT() {
		return DataValueCodec.encode(this);
	}

	public static DataValue newFromNBT(Tag nbt) {
		return DataValueCodec.decode(nbt);
	}

	/**
	 * The id is the string written to the codec's type field, and the three floats are RGB
	 * components between 0 and 1.
	 */
	public enum DataType {
		GENERIC("generic", 0.50f, 0.50f, 0.50f),
		NUMBER("number", 0.40f, 0.60f, 0.00f),
		BOOLEAN("boolean", 0.90f, 0.70f, 0.10f),
		STRING("string", 0.00f, 1.00f, 1.00f),
		ENUM("enum", 0.50f, 0.29f, 0.00f),
		COMPOSITE("composite", 1.00f, 0.399f, 0.842f);

		private final String id;
		private final float red;
		private final float green;
		private final float blue;

		DataType(String id, float red, float green, float blue) {
			this.id = id;
			this.red = red;
			this.green = green;
			this.blue = blue;
		}

		public String id() { return id; }
		public float red() { return red; }
		public float green() { return green; }
		public float blue() { return blue; }

		/**
		 * Inverse of id(), e.g. "enum" gives ENUM; any unlisted string throws rather than
		 * returning null.
		 */
		public static DataType fromId(String id) {
			return switch (id) {
				case "generic" -> GENERIC;
				case "number" -> NUMBER;
				case "boolean" -> BOOLEAN;
				case "string" -> STRING;
				case "enum" -> ENUM;
				case "composite" -> COMPOSITE;
				default -> throw new DataValueFormatException("Unknown panel value type: " + id);
			};
		}
	}
}
