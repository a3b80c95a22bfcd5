/*
 * A drum meter. configsChanged caches the scale settings, and targetAngle maps the NUMBER_VALUE
 * reading through min..max and getAngleForRatio to a drum angle. instrumentTick moves curAngle
 * toward that angle and flags runtime state when it moves. Only curAngle is saved and restored as
 * runtime state.
 */
package com.cytavo.control.controls;

import com.cytavo.control.Control;
import com.cytavo.control.ControlPanel;
import com.cytavo.control.InstrumentRuntimeSnapshot;
import com.cytavo.control.types.DataValueBoolean;
import com.cytavo.control.types.DataValueFloat;

import net.minecraft.nbt.CompoundTag;

/**
 * A drum scale turning behind a fixed needle. The drum angle curAngle moves toward the angle of
 * NUMBER_VALUE on the MIN_VALUE..MAX_VALUE scale by at most ANGLE_STEP degrees per tick.
 */
public class MeterVertical extends Control {
	/**
	 * Degrees the whole scale spans on the drum; ratio 0.5 sits at angle 0.
	 */
	public static final float SWEEP = 90f;
	private static final float ANGLE_STEP = 6f;
	public float min;
	public float max;
	public int needleOffset;
	public int decimals;
	public int divisions;
	public int subdivisions;
	/**
	 * When true, readings outside min..max stop the drum at the scale ends instead of turning it
	 * further.
	 */
	public boolean clamp;
	/**
	 * Starts at 0, the middle of the scale, until the first tick moves it.
	 */
	public float curAngle;

	public MeterVertical(String name, String registryName, ControlPanel panel) {
		super(name, registryName, panel);
		declareVariable(InstrumentValues.NUMBER_VALUE, new DataValueFloat(0));
		declareConfig(InstrumentValues.MAX_VALUE, new DataValueFloat(100));
		declareConfig(InstrumentValues.MIN_VALUE, new DataValueFloat(0));
		declareConfig(InstrumentValues.NEEDLE_OFFSET, new DataValueFloat(0));
		declareConfig(InstrumentValues.DECIMALS, new DataValueFloat(0));
		declareConfig(InstrumentValues.DIVISIONS, new DataValueFloat(10));
		declareConfig(InstrumentValues.SUBDIVISIONS, new DataValueFloat(1));
		declareConfig(InstrumentValues.CLAMP, new DataValueBoolean(true));
		configsChanged();
	}

	@Override
	protected void configsChanged() {
		InstrumentNodes.integerConfig(this, InstrumentValues.NEEDLE_OFFSET, -3, 3);
		InstrumentNodes.integerConfig(this, InstrumentValues.DECIMALS, 0, 3);
		InstrumentNodes.integerConfig(this, InstrumentValues.DIVISIONS, 5, 30);
		InstrumentNodes.integerConfig(this, InstrumentValues.SUBDIVISIONS, 0, 10);
		min = getConfig(InstrumentValues.MIN_VALUE).value();
		max = getConfig(InstrumentValues.MAX_VALUE).value();
		needleOffset = (int)getConfig(InstrumentValues.NEEDLE_OFFSET).value();
		decimals = (int)getConfig(InstrumentValues.DECIMALS).value();
		divisions = (int)getConfig(InstrumentValues.DIVISIONS).value();
		subdivisions = (int)getConfig(InstrumentValues.SUBDIVISIONS).value();
		clamp = getConfig(InstrumentValues.CLAMP).value();
	}

	/**
	 * Drum angle of a scale position, linear in the ratio: 0 gives -SWEEP/2, 1 gives +SWEEP/2.
	 */
	public float getAngleForRatio(float ratio) {
		return (ratio - 0.5f) * SWEEP;
	}

	/**
	 * The drum angle that brings the current reading under the needle. An empty range or a
	 * reading that is not finite gives the middle of the scale.
	 */
	public float targetAngle() {
		float value = getVar(InstrumentValues.NUMBER_VALUE).value();
		// Example: min 0, max 100 and reading 25 give ratio 0.25 and scale angle -22.5, which the
		// sign flip below makes a target of 22.5, turning the drum against the scale.
		float ratio = (value - min) / (max - min);
		// When max equals min the division is by zero, giving an infinite or NaN ratio, which this
		// line replaces with 0.5.
		if (!Float.isFinite(ratio)) ratio = 0.5f;
		// With clamp off, a reading of 200 on 0..100 gives ratio 2 and a target of -135. The
		// 360-degree limit is only reached beyond ratio 4.5 or below -3.5.
		if (clamp) ratio = Math.clamp(ratio, 0f, 1f);
		// Unclamped readings may turn the drum past the scale, but never more than a full turn.
		return Math.clamp(-getAngleForRatio(ratio), -360f, 360f);
	}

	@Override
	protected void instrumentTick() {
		float next = InstrumentNodes.approach(curAngle, targetAngle(), ANGLE_STEP);
		// This equality check keeps runtimeStateChanged from firing while the drum rests on its
		// target.
		if (next != curAngle) {
			curAngle = next;
			runtimeStateChanged();
		}
	}

	@Override
	public float[] getSize() {
		return new float[]{2f, 4f, 1f};
	}

	@Override
	protected void writeRuntimeState(CompoundTag tag) {
		tag.putFloat("currentAngle", curAngle);
	}

	@Override
	protected void readRuntimeState(CompoundTag tag) {
		curAngle = InstrumentRuntimeSnapshot.readAngle(tag).value();
	}
}
