/*
 * Reads text from the radio channel named by Frequency and publishes it on Signal, holding the
 * last received text while no channel is found. That text is node state: it starts as "0", is
 * saved and loaded under the NBT key lastValue, and each change updates the runtime state cost.
 */
package com.cytavo.control.nodes.cursed;

import com.hbm.handler.radio.RadioChannel;
import com.hbm.handler.radio.RadioSystem;
import com.cytavo.control.InputPort;
import com.cytavo.control.NodeSystem;
import com.cytavo.control.OutputPort;
import com.cytavo.control.PanelTagRead;
import com.cytavo.control.ValueType;
import com.cytavo.control.ValueWireCost;
import com.cytavo.control.nodes.BudgetedNode;
import com.cytavo.control.types.DataValueString;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public class NodeRoRReceiver extends BudgetedNode {
	public final OutputPort<DataValueString> outSignal;
	public final InputPort<DataValueString> inFrequency;
	private final Level level;
	private static final ValueWireCost EMPTY_STATE_COST = fixedStateCost(nbt -> nbt.putString("lastValue", ""));
	private static final ValueWireCost EMPTY_VALUE_COST = new DataValueString("").wireCost();
	private String lastValue;
	public NodeRoRReceiver(float x, float y, Level level) {
		super(x,y);
		lastValue = "0";
		this.level = level;
		this.outSignal = output("Signal",ValueType.STRING,new DataValueString(""));
		this.inFrequency = input("Frequency",ValueType.STRING,new DataValueString(""));
		recalcSize();
		// Registers the cost of the initial "0" so the budget matches the state before the first
		// compute.
		replaceRuntimeStateCost(stateCost(new DataValueString(lastValue)));
	}

	@Override
	public String type() {
		return "cytavo_ror_receiver";
	}

	@Override
	protected boolean tracksDependencyChanges() {
		return false;
	}

	@Override
	protected void compute() {
		RadioChannel channel = RadioSystem.read(level, inFrequency.read().value());
		String value = channel == null ? lastValue : channel.text();
		DataValueString output = new DataValueString(value);
		// The cost update and save notification happen only when the text actually changes, not on
		// every evaluation.
		if (!lastValue.equals(value)) {
			replaceRuntimeStateCost(stateCost(output));
			lastValue = value;
			savedStateChanged();
		}
		outSignal.publish(output);
	}

	/**
	 * Costs a value as a fixed record with an empty lastValue plus however much its wire cost
	 * exceeds that of an empty string.
	 */
	private static ValueWireCost stateCost(DataValueString value) {
		return EMPTY_STATE_COST.plus(value.wireCost().minus(EMPTY_VALUE_COST));
	}

	@Override
	public void readFromNBT(CompoundTag nbt,NodeSystem system) {
		requireDetachedDefinition();
		super.readFromNBT(nbt,system);
		String value = PanelTagRead.text(nbt, "lastValue", 16384);
		restoreStateField("lastValue", () ->
				replaceRuntimeStateCost(stateCost(new DataValueString(value))));
		this.lastValue = value;
	}

	@Override
	public CompoundTag writeToNBT(CompoundTag nbt,NodeSystem system) {
		// Stored before the base class adds its own data to the same tag.
		nbt.putString("lastValue",lastValue);
		return super.writeToNBT(nbt,system);
	}
}
