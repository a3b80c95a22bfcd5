/*
 * Validates its configuration into typed fields and keeps a fixed-length history buffer, samples,
 * whose length equals the SEGMENTS entry. pushValue shifts the buffer left and writes the newest
 * value at the end. rangeChanged then recomputes minValue and maxValue, so scaleValue can map any
 * sample onto 0 to 1. configsChanged reallocates the buffer only when the segment count differs,
 * so other configuration edits keep the history. Samples are saved as a float list and read back
 * sized to the current segment count.
 */
package com.cytavo.control.graph;

import com.cytavo.control.Control;
import com.cytavo.control.ControlPanel;
import com.cytavo.control.EditError;
import com.cytavo.control.EditPath;
import com.cytavo.control.InstrumentRuntimeSnapshot;
import com.cytavo.control.PanelFormatException;
import com.cytavo.control.ValueKey;
import com.cytavo.control.controls.InstrumentValues;
import com.cytavo.control.types.DataValueFloat;
import com.cytavo.control.types.DataValueString;

import java.util.Arrays;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;

/**
 * A line graph of the last SEGMENTS values pushed by its graph nodes, oldest first. The history is
 * runtime state ("graphData") and restarts from zeros when the segment count changes.
 */
public class GraphControl extends Control {
	/**
	 * A colour scheme, selected by name through the SKIN configuration.
	 */
	public static final class GraphSkin {
		/**
		 * The first entry is the default both for the skin field and for the SKIN configuration
		 * declared in the constructor.
		 */
		private static final List<GraphSkin> SKINS = List.of(
				new GraphSkin("classic",0x0A140A,0x1E4A1E,0x3CFF3C,true,true),
				new GraphSkin("paper",0xF2F0E6,0xB4B4B4,0x202020,false,true),
				new GraphSkin("blueprint",0x10244A,0x3A5A8C,0xE0E8FF,false,true),
				new GraphSkin("plain",0x202020,0x202020,0xC0C0C0,false,false));

		public final String name;
		public final int bgColor;
		public final int gridColor;
		public final int textColor;
		public final boolean emissive;
		public final boolean hasGrid;

		private GraphSkin(String name,int bgColor,int gridColor,int textColor,boolean emissive,boolean hasGrid) {
			this.name = name;
			this.bgColor = bgColor;
			this.gridColor = gridColor;
			this.textColor = textColor;
			this.emissive = emissive;
			this.hasGrid = hasGrid;
		}

		/**
		 * Every skin, in the order the editor cycles through them.
		 */
		public static List<GraphSkin> values() { return SKINS; }

		/**
		 * Searches linearly by exact, case-sensitive name. An unknown name throws
		 * IllegalArgumentException, which configsChanged turns into a PanelFormatException on the
		 * SKIN entry.
		 */
		public static GraphSkin byName(String name) {
			for (GraphSkin skin : SKINS) if (skin.name.equals(name)) return skin;
			throw new IllegalArgumentException("Unknown graph skin: " + name);
		}
	}

	private float red;
	private float green;
	private float blue;
	private float width;
	private float height;
	private int verticalLineSpan;
	private int horizontalLineDivision;
	private int decimalLength;
	private float textOffset;
	/**
	 * These initial values, the first skin and an empty buffer with range 0 to 1, hold only until
	 * the constructor's configsChanged call replaces them.
	 */
	private GraphSkin skin = GraphSkin.SKINS.getFirst();
	private double[] samples = new double[0];
	private double minValue = 0;
	private double maxValue = 1;

	public GraphControl(String name,String registryName,ControlPanel panel) {
		super(name,registryName,panel);
		declareConfig(InstrumentValues.RED,new DataValueFloat(60));
		declareConfig(InstrumentValues.GREEN,new DataValueFloat(255));
		declareConfig(InstrumentValues.BLUE,new DataValueFloat(60));
		declareConfig(InstrumentValues.WIDTH,new DataValueFloat(4));
		declareConfig(InstrumentValues.HEIGHT,new DataValueFloat(2));
		declareConfig(InstrumentValues.SEGMENTS,new DataValueFloat(20));
		declareConfig(InstrumentValues.VERTICAL_LINE_SPAN,new DataValueFloat(5));
		declareConfig(InstrumentValues.HORIZONTAL_LINE_DIVISION,new DataValueFloat(4));
		declareConfig(InstrumentValues.DECIMAL_LENGTH,new DataValueFloat(1));
		declareConfig(InstrumentValues.TEXT_OFFSET,new DataValueFloat(1));
		declareConfig(InstrumentValues.SKIN,new DataValueString(GraphSkin.SKINS.getFirst().name));
		configsChanged();
	}

	/**
	 * Ranges match the editor's sliders; whole-number entries must be whole.
	 */
	@Override
	protected void configsChanged() {
		red = whole(InstrumentValues.RED,0,255);
		green = whole(InstrumentValues.GREEN,0,255);
		blue = whole(InstrumentValues.BLUE,0,255);
		width = number(InstrumentValues.WIDTH,1,10);
		height = number(InstrumentValues.HEIGHT,1,10);
		// Example: SEGMENTS 20 passes; 20.5 is in range but fails the whole-number test; 0 or 201
		// fail the range test.
		int segments = (int)whole(InstrumentValues.SEGMENTS,1,200);
		verticalLineSpan = (int)whole(InstrumentValues.VERTICAL_LINE_SPAN,1,20);
		horizontalLineDivision = (int)whole(InstrumentValues.HORIZONTAL_LINE_DIVISION,0,20);
		decimalLength = (int)whole(InstrumentValues.DECIMAL_LENGTH,0,5);
		textOffset = number(InstrumentValues.TEXT_OFFSET,0,1);
		String skinName = getConfig(InstrumentValues.SKIN).value();
		// Rethrowing ties the error to the SKIN configuration entry and keeps the original
		// exception as its cause.
		try {
			skin = GraphSkin.byName(skinName);
		} catch (IllegalArgumentException unknown) {
			throw new PanelFormatException(EditError.INVALID_VALUE,EditPath.of(EditPath.Field.CONFIGURATION).entry(InstrumentValues.SKIN.name()),"Unknown graph skin: " + skinName,unknown);
		}
		// A new buffer is all zeros, so changing the segment count discards the history.
		// rangeChanged then sees a flat zero history and sets the range to -1 to 1.
		if (samples.length != segments) {
			samples = new double[segments];
			rangeChanged();
		}
	}

	private float whole(ValueKey<DataValueFloat> key,int min,int max) {
		float value = number(key,min,max);
		// rint rounds to the nearest whole number, so any fraction makes the two differ; for
		// example 4.5 is compared with rint 4.0 and rejected.
		if (value != Math.rint(value)) throw invalid(key,value);
		return value;
	}

	private float number(ValueKey<DataValueFloat> key,float min,float max) {
		float value = getConfig(key).value();
		// Both bounds are inclusive, so a WIDTH of exactly 1 or 10 is accepted.
		if (value < min || value > max) throw invalid(key,value);
		return value;
	}

	/**
	 * Returns the exception instead of throwing it, so callers write throw invalid(...) and the
	 * compiler sees that the branch ends.
	 */
	private static PanelFormatException invalid(ValueKey<?> key,float value) {
		return new PanelFormatException(EditError.INVALID_VALUE,EditPath.of(EditPath.Field.CONFIGURATION).entry(key.name()),"Invalid instrument " + key.name() + ": " + value);
	}

	/**
	 * The plot plus a 0.1 border on each side.
	 */
	@Override
	public float[] getSize() {
		return new float[]{width + 0.2f,height + 0.2f,0.05f};
	}

	/**
	 * Drops the oldest sample and appends this one.
	 */
	public void pushValue(float value) {
		// Guards the empty buffer, where length - 1 would be -1 and System.arraycopy would throw.
		if (samples.length == 0) return;
		// Example with 3 segments [1, 2, 3] and value 4: the overlapping copy gives [2, 3, 3],
		// then the last slot becomes 4, giving [2, 3, 4].
		System.arraycopy(samples,1,samples,0,samples.length - 1);
		samples[samples.length - 1] = value;
		// The range is refreshed first, so getMinValue and getMaxValue already match the samples
		// when runtimeStateChanged is called.
		rangeChanged();
		runtimeStateChanged();
	}

	/**
	 * sampleCount and getSegments both report the buffer length, which after configuration equals
	 * the SEGMENTS entry.
	 */
	public int sampleCount() { return samples.length; }
	public double sample(int index) { return samples[index]; }
	public int getSegments() { return samples.length; }

	/**
	 * The plotted range spans the samples; a flat history gets one unit either side. Recomputed
	 * whenever the samples change.
	 */
	private void rangeChanged() {
		if (samples.length == 0) {
			minValue = 0;
			maxValue = 1;
			return;
		}
		// Example: [2, 5, 3] gives 2 to 5. [4, 4, 4] differs by less than 1e-6 and becomes 3 to 5,
		// which keeps maxValue - minValue nonzero for scaleValue.
		double min = Arrays.stream(samples).min().getAsDouble();
		double max = Arrays.stream(samples).max().getAsDouble();
		boolean flat = max - min < 1e-6;
		minValue = flat ? min - 1 : min;
		maxValue = flat ? max + 1 : max;
	}

	public double getMinValue() { return minValue; }
	public double getMaxValue() { return maxValue; }

	/**
	 * 0 at the bottom of the range and 1 at the top.
	 */
	public double scaleValue(double value) {
		// Example: with range 2 to 5, a value of 3.5 maps to (3.5 - 2) / 3 = 0.5. Values outside
		// the range map below 0 or above 1.
		return (value - minValue) / (maxValue - minValue);
	}

	public float getWidth() { return width; }
	public float getHeight() { return height; }
	public float getTextOffset() { return textOffset; }
	public int getVerticalLineSpan() { return verticalLineSpan; }
	public int getHorizontalLineDivision() { return horizontalLineDivision; }
	public int getDecimalLength() { return decimalLength; }
	public float getRed() { return red; }
	public float getGreen() { return green; }
	public float getBlue() { return blue; }
	public GraphSkin getSkin() { return skin; }

	@Override
	protected void writeRuntimeState(CompoundTag tag) {
		ListTag list = new ListTag();
		// Each sample is narrowed to float for storage.
		for (double sample : samples) list.add(FloatTag.valueOf((float)sample));
		tag.put("graphData",list);
	}

	@Override
	protected void readRuntimeState(CompoundTag tag) {
		// The loaded history is sized to the current segment count, not to the stored list. That
		// count is handed to GraphSamples.read, and the result fills a fresh array that then
		// replaces samples.
		double[] loaded = new double[samples.length];
		InstrumentRuntimeSnapshot.GraphSamples.read(tag,samples.length).copyTo(loaded);
		samples = loaded;
		// The range is not stored, so it is rebuilt from the loaded samples.
		rangeChanged();
	}
}
