/*
 * Holds one boolean across evaluations: Set turns it on, Reset turns it off, and with neither the
 * previous value is kept. The state is exposed as the output's feedback value and saved and loaded
 * under the NBT key "state", and its runtime cost is registered once at construction.
 */
package com.cytavo.control.nodes.cursed;

import com.cytavo.control.NodeSystem;
import com.cytavo.control.OutputPort;
import com.cytavo.control.PanelTagRead;
import com.cytavo.control.TruthInputPort;
import com.cytavo.control.ValueType;
import com.cytavo.control.ValueWireCost;
import com.cytavo.control.nodes.BudgetedNode;
import com.cytavo.control.types.DataValueBoolean;

import net.minecraft.nbt.CompoundTag;

public class NodeSRLatch extends BudgetedNode {
	public final OutputPort<DataValueBoolean> outOutput;
	public final TruthInputPort inSet;
	public final TruthInputPort inReset;
	private boolean state;
	/**
	 * Computed once from a record holding false and not replaced afterwards, since the state is a
	 * single boolean.
	 */
	private static final ValueWireCost LATCH_COST = fixedStateCost(nbt -> nbt.putBoolean("state", false));
	public NodeSRLatch(float x, float y) {
		super(x, y);
		this.outOutput = output("Output",ValueType.BOOLEAN,new DataValueBoolean(false));
		this.inSet = inputTruth("Set",false);
		this.inReset = inputTruth("Reset",false);
		outOutput.withFeedback(()->new DataValueBoolean(state));
		recalcSize();
		replaceRuntimeStateCost(LATCH_COST);
	}

	@Override
	public String type() {
		return "cytavo_sr_latch";
	}

	@Override
	protected boolean tracksDependencyChanges() {
		return false;
	}

	@Override
	protected void compute() {
		boolean set = inSet.read().value();
		boolean reset = inReset.read().value();
		// Reset wins over set; otherwise the previous state is held
		boolean next = !reset && (set || state);
		// Only a real change marks the saved state as changed.
		if (state != next) {
			state = next;
			savedStateChanged();
		}
		outOutput.publish(new DataValueBoolean(state));
	}

	@Override
	public void readFromNBT(CompoundTag tag, NodeSystem system) {
		requireDetachedDefinition();
		super.readFromNBT(tag, system);
		state = PanelTagRead.bool(tag, "state");
	}

	@Override
	public CompoundTag writeToNBT(CompoundTag tag, NodeSystem system) {
		// Stored before the base class writes its own data to the tag.
		tag.putBoolean("state", state);
		return super.writeToNBT(tag, system);
	}
}
