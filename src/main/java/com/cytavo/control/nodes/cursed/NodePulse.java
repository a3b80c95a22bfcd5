/*
 * Remembers the last input as a boolean between evaluations, saving it to NBT under wasOn
 * alongside the mode. Each compute decides the pulse from the new input and the remembered one,
 * then updates the memory.
 */
package com.cytavo.control.nodes.cursed;

import com.cytavo.control.NodeSystem;
import com.cytavo.control.OutputPort;
import com.cytavo.control.PanelTagRead;
import com.cytavo.control.TruthInputPort;
import com.cytavo.control.ValueType;
import com.cytavo.control.ValueWireCost;
import com.cytavo.control.nodes.BudgetedNode;
import com.cytavo.control.nodes.NodeOptions;
import com.cytavo.control.types.DataValueBoolean;

import java.util.Objects;

import net.minecraft.nbt.CompoundTag;

/**
 * Edge detector: the output is true for the one evaluation in which the input turned on (RISING),
 * turned off (FALLING) or changed either way (BOTH). The previous input is runtime state.
 */
public class NodePulse extends BudgetedNode {
	public enum PulseMode { RISING, FALLING, BOTH }

	private static final ValueWireCost STATE_COST = fixedStateCost(tag -> tag.putBoolean("wasOn",false));
	public final TruthInputPort inInput;
	public final OutputPort<DataValueBoolean> outOutput;
	private PulseMode mode = PulseMode.RISING;
	private boolean wasOn;

	public NodePulse(float x,float y) {
		super(x,y);
		inInput = inputTruth("Input",false);
		outOutput = output("Output",ValueType.BOOLEAN,new DataValueBoolean(false));
		editorElements = 1;
		recalcSize();
		replaceRuntimeStateCost(STATE_COST);
	}

	@Override
	public String type() {
		return "cytavo_pulse";
	}

	@Override
	protected boolean tracksDependencyChanges() {
		return false;
	}

	@Override
	protected void compute() {
		boolean on = inInput.read().value();
		// Decided from the old wasOn before it is updated: for RISING, inputs false, true, true
		// give outputs false, true, false.
		boolean pulse = switch (mode) {
			case RISING -> on && !wasOn;
			case FALLING -> !on && wasOn;
			case BOTH -> on != wasOn;
		};
		// Saved state is marked changed only when the input flips, so a steady input never marks
		// it.
		if (on != wasOn) {
			wasOn = on;
			savedStateChanged();
		}
		outOutput.publish(DataValueBoolean.of(pulse));
	}

	public PulseMode mode() { return mode; }

	public NodePulse setMode(PulseMode requested) {
		requireDetachedDefinition();
		Objects.requireNonNull(requested);
		boolean changed = mode != requested;
		mode = requested;
		// The mode change also resets evaluation, though the remembered input is kept.
		resetEvaluation();
		if (changed) savedStateChanged();
		return this;
	}

	@Override
	public CompoundTag writeToNBT(CompoundTag tag,NodeSystem system) {
		tag.putString("mode",mode.name());
		tag.putBoolean("wasOn",wasOn);
		return super.writeToNBT(tag,system);
	}

	@Override
	public void readFromNBT(CompoundTag tag,NodeSystem system) {
		requireDetachedDefinition();
		mode = NodeOptions.read(tag,"mode",PulseMode.class);
		super.readFromNBT(tag,system);
		// Restored after the base class read, so the next compute compares against the saved
		// input.
		wasOn = PanelTagRead.bool(tag,"wasOn");
	}
}
