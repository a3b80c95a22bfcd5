/*
 * Reads an instrument's saved animation state from NBT into one of a closed set of variants: none,
 * a level, an angle, a text step, or a list of graph samples. Each reader checks the exact tag
 * type and range before using a value. Problems surface as PanelFormatException with the field's
 * edit path. Levels, angles and samples must also be finite.
 */
package com.cytavo.control;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;

/**
 * Immutable runtime animation state of an interactive instrument, read from NBT.
 */
public sealed interface InstrumentRuntimeSnapshot {
	enum None implements InstrumentRuntimeSnapshot {
		INSTANCE
	}

	record CurrentLevel(float value) implements InstrumentRuntimeSnapshot {
		public CurrentLevel {
			requireFinite(value,"currentLevel");
		}
	}

	record CurrentAngle(float value) implements InstrumentRuntimeSnapshot {
		public CurrentAngle {
			requireFinite(value,"currentAngle");
		}
	}

	record TextStep(int value) implements InstrumentRuntimeSnapshot { }

	/**
	 * The float array is never handed out; copyTo widens each sample into a caller's double array
	 * of the same length.
	 */
	final class GraphSamples implements InstrumentRuntimeSnapshot {
		private final float[] values;

		private GraphSamples(float[] values) {
			this.values = values;
		}

		public static GraphSamples read(CompoundTag tag,int samples) {
			ListTag list = tag.getList("graphData")
				.orElseThrow(() -> malformed("graphData","Missing graph samples"));
			// The stored list must hold exactly the configured count, so copyTo into a buffer of
			// that size later lines up.
			if (list.size() != samples) {
				throw malformed("graphData","Graph sample count differs from its configuration");
			}
			float[] values = new float[samples];
			for (int i = 0; i < values.length; i++) {
				// Each element must itself be a FloatTag, and a non-finite sample is reported with
				// its element index in the path.
				if (!(list.get(i) instanceof FloatTag)) {
					throw malformed("graphData","Invalid graph sample type");
				}
				values[i] = list.getFloat(i).orElseThrow();
				if (!Float.isFinite(values[i])) {
					throw new PanelFormatException(EditError.INVALID_VALUE,
						EditPath.ROOT.entry("graphData").element(i),"Non-finite graph sample");
				}
			}
			return new GraphSamples(values);
		}

		public int size() { return values.length; }

		public void copyTo(double[] destination) {
			if (destination.length != values.length) {
				// Fails if the destination was resized between reading the snapshot and applying
				// it.
				throw new IllegalStateException("Graph snapshot shape changed before application");
			}
			for (int i = 0; i < values.length; i++) destination[i] = values[i];
		}
	}

	static CurrentLevel readLevel(CompoundTag tag) {
		return new CurrentLevel(exactFloat(tag,"currentLevel"));
	}

	static CurrentAngle readAngle(CompoundTag tag) {
		return new CurrentAngle(exactFloat(tag,"currentAngle"));
	}

	static TextStep readTextStep(CompoundTag tag,int duration) {
		if (!(tag.get("current") instanceof IntTag)) {
			throw malformed("current","Missing or invalid brightness step");
		}
		int step = tag.getInt("current").orElseThrow();
		// The step may run from 0 to duration inclusive: with duration 20, values 0 to 20 pass and
		// 21 fails.
		if (step < 0 || step > duration) {
			throw malformed("current","Brightness step leaves its authored duration");
		}
		return new TextStep(step);
	}

	private static float exactFloat(CompoundTag tag,String field) {
		// Only a FloatTag is accepted, so a value stored under another tag type is rejected rather
		// than read.
		if (!(tag.get(field) instanceof FloatTag)) {
			throw malformed(field,"Missing or invalid animation state");
		}
		return tag.getFloat(field).orElseThrow();
	}

	private static void requireFinite(float value,String field) {
		if (!Float.isFinite(value)) throw malformed(field,"Non-finite animation state");
	}

	private static PanelFormatException malformed(String field,String detail) {
		return new PanelFormatException(EditError.INVALID_VALUE,
			EditPath.ROOT.entry(field),detail);
	}
}
