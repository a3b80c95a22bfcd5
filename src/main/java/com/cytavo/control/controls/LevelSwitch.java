/*
 * Base class for two-state switches. A ctrl_press toggles IS_ON, and instrumentTick eases curLevel
 * toward the matching end and flags runtime state. curLevel alone is saved and restored, under the
 * key currentLevel.
 */
package com.cytavo.control.controls;

import com.cytavo.control.Control;
import com.cytavo.control.ControlEvent;
import com.cytavo.control.ControlPanel;
import com.cytavo.control.InstrumentRuntimeSnapshot;
import com.cytavo.control.types.DataValueBoolean;

import java.util.Collections;
import java.util.List;

import net.minecraft.nbt.CompoundTag;

/**
 * A thrown switch. A press flips IS_ON; curLevel then moves toward 100 (on) or 0 (off) by
 * LEVEL_STEP each tick, starting from the middle position, 50.
 */
public abstract class LevelSwitch extends Control {
	private static final float LEVEL_STEP = 10f;
	/**
	 * This starts at 50 although IS_ON starts false, so a new switch first animates from the
	 * middle toward 0.
	 */
	public float curLevel = 50f;

	protected LevelSwitch(String name, String registryName, ControlPanel panel) {
		super(name, registryName, panel);
		declareVariable(InstrumentValues.IS_ON, new DataValueBoolean(false));
	}

	@Override
	public List<String> getOutEvents() {
		return Collections.singletonList("ctrl_press");
	}

	@Override
	public void populateDefaultNodes(List<ControlEvent> receiveEvents) {
		InstrumentDefaults.toggle(this, InstrumentValues.IS_ON);
	}

	@Override
	protected void instrumentTick() {
		float target = getVar(InstrumentValues.IS_ON).value() ? 100f : 0f;
		float next = InstrumentNodes.approach(curLevel, target, LEVEL_STEP);
		// Only a real change calls runtimeStateChanged, so a settled switch raises no update on
		// every tick.
		if (next != curLevel) {
			curLevel = next;
			runtimeStateChanged();
		}
	}

	@Override
	protected void writeRuntimeState(CompoundTag tag) {
		tag.putFloat("currentLevel", curLevel);
	}

	@Override
	protected void readRuntimeState(CompoundTag tag) {
		curLevel = InstrumentRuntimeSnapshot.readLevel(tag).value();
	}
}
