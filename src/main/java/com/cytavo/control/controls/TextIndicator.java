/*
 * Drives a caption lamp whose brightness step, current, moves one per instrumentTick toward
 * DURATION or toward 0, following the IS_LIT variable, so fully lighting or dimming takes three
 * ticks. Colour channels and caption text are copied from configuration into public fields by
 * configsChanged, which the constructor runs once after declaring defaults. Only current is
 * runtime state: it is written under "current" and read back through
 * InstrumentRuntimeSnapshot.readTextStep, with DURATION as the limit.
 */
package com.cytavo.control.controls;

import com.cytavo.control.Control;
import com.cytavo.control.ControlPanel;
import com.cytavo.control.InstrumentRuntimeSnapshot;
import com.cytavo.control.types.DataValueBoolean;
import com.cytavo.control.types.DataValueFloat;
import com.cytavo.control.types.DataValueString;

import net.minecraft.nbt.CompoundTag;

/**
 * A lit caption plate. While IS_LIT holds, its brightness step climbs one per tick to DURATION;
 * otherwise it falls back to 0.
 */
public class TextIndicator extends Control {
	public static final int DURATION = 3;
	public String text = "";
	public float red;
	public float green;
	public float blue;
	public int current;

	public TextIndicator(String name, String registryName, ControlPanel panel) {
		super(name, registryName, panel);
		declareVariable(InstrumentValues.IS_LIT, new DataValueBoolean(false));
		declareConfig(InstrumentValues.RED, new DataValueFloat(255));
		declareConfig(InstrumentValues.GREEN, new DataValueFloat(170));
		declareConfig(InstrumentValues.BLUE, new DataValueFloat(0));
		declareConfig(InstrumentValues.TEXT, new DataValueString("ALARM"));
		configsChanged();
	}

	@Override
	protected void configsChanged() {
		// Each channel goes through integerConfig with bounds 0 to 255 before it is copied into
		// its float field.
		InstrumentNodes.integerConfig(this, InstrumentValues.RED, 0, 255);
		InstrumentNodes.integerConfig(this, InstrumentValues.GREEN, 0, 255);
		InstrumentNodes.integerConfig(this, InstrumentValues.BLUE, 0, 255);
		red = getConfig(InstrumentValues.RED).value();
		green = getConfig(InstrumentValues.GREEN).value();
		blue = getConfig(InstrumentValues.BLUE).value();
		text = getConfig(InstrumentValues.TEXT).value();
	}

	@Override
	public float[] getSize() {
		return new float[]{2f, 1f, 0.4f};
	}

	@Override
	protected void instrumentTick() {
		// Example: lit with current 2 gives min(3, 3) = 3, and further lit ticks stay at 3; unlit
		// from 1 gives max(0, 0) = 0.
		int next = getVar(InstrumentValues.IS_LIT).value() ? Math.min(DURATION, current + 1) : Math.max(0, current - 1);
		// runtimeStateChanged fires only on a real change, so a lamp resting at 0 or 3 reports
		// nothing on each tick.
		if (next != current) {
			current = next;
			runtimeStateChanged();
		}
	}

	@Override
	protected void writeRuntimeState(CompoundTag tag) {
		tag.putInt("current", current);
	}

	@Override
	protected void readRuntimeState(CompoundTag tag) {
		current = InstrumentRuntimeSnapshot.readTextStep(tag, DURATION).value();
	}
}
