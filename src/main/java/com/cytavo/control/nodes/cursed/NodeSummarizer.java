/*
 * Rolling-window statistic over a number input, built on a fixed array of SAMPLES doubles and a
 * needle index that together form the runtime state saved to NBT. The state cost is sized from a
 * template tag of the same shape, SAMPLES zero floats plus a needle. Each compute overwrites the
 * oldest slot and publishes the combination of all SAMPLES slots using the shared NodeBulkQuery
 * combine methods.
 */
package com.cytavo.control.nodes.cursed;

import com.cytavo.control.ControlProblem;
import com.cytavo.control.InputPort;
import com.cytavo.control.NodeSystem;
import com.cytavo.control.OutputPort;
import com.cytavo.control.PanelFormatException;
import com.cytavo.control.PanelTagRead;
import com.cytavo.control.ValueType;
import com.cytavo.control.ValueWireCost;
import com.cytavo.control.nodes.BudgetedNode;
import com.cytavo.control.nodes.NodeOptions;
import com.cytavo.control.types.DataValueFloat;

import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;

/**
 * Keeps the last SAMPLES input values in a ring and outputs them combined. Each evaluation writes
 * the input at the needle and moves the needle on.
 */
public class NodeSummarizer extends BudgetedNode {
	public static final int SAMPLES = 40;
	private static final ValueWireCost STATE_COST = fixedStateCost(tag -> {
		ListTag list = new ListTag();
		for (int i = 0; i < SAMPLES; i++) list.add(FloatTag.valueOf(0F));
		tag.put("list",list);
		tag.putInt("needle",0);
	});

	public final InputPort<DataValueFloat> inValue;
	public final OutputPort<DataValueFloat> outResult;
	private final double[] samples = new double[SAMPLES];
	private int needle;
	private NodeBulkQuery.CombineMethod combineMethod = NodeBulkQuery.CombineMethod.AVERAGE;

	public NodeSummarizer(float x,float y) {
		super(x,y);
		inValue = input("Value",ValueType.NUMBER,new DataValueFloat(0));
		outResult = output("Result",ValueType.NUMBER,new DataValueFloat(0));
		// The feedback supplier combines the ring as it stands, without writing a new sample or
		// moving the needle.
		outResult.withFeedback(() -> new DataValueFloat((float)combineMethod.combine(samples,SAMPLES)));
		editorElements = 1;
		recalcSize();
		replaceRuntimeStateCost(STATE_COST);
	}

	@Override
	public String type() {
		return "cytavo_summarizer";
	}

	@Override
	protected boolean tracksDependencyChanges() {
		return false;
	}

	@Override
	protected void compute() {
		samples[needle] = inValue.read().value();
		// Wraps after the last slot: a needle of 39 becomes 0.
		needle = (needle + 1) % SAMPLES;
		// Every evaluation writes a slot, so saved state is always marked changed.
		savedStateChanged();
		// All SAMPLES slots count, including ones never written, which hold 0: after four
		// evaluations of 10 with AVERAGE the result is 40 / 40 = 1.
		double result = combineMethod.combine(samples,SAMPLES);
		if (!Float.isFinite((float)result)) throw fault(ControlProblem.MATH_DOMAIN,combineMethod.name());
		outResult.publish(new DataValueFloat((float)result));
	}

	public NodeBulkQuery.CombineMethod combineMethod() { return combineMethod; }

	public NodeSummarizer setCombineMethod(NodeBulkQuery.CombineMethod method) {
		requireDetachedDefinition();
		Objects.requireNonNull(method);
		boolean changed = combineMethod != method;
		combineMethod = method;
		resetEvaluation();
		if (changed) savedStateChanged();
		return this;
	}

	@Override
	public CompoundTag writeToNBT(CompoundTag tag,NodeSystem system) {
		tag.putString("combineMethod",combineMethod.name());
		ListTag list = new ListTag();
		// Each sample is narrowed to a float to match the FloatTag list the state cost is sized
		// from.
		for (double sample : samples) list.add(FloatTag.valueOf((float)sample));
		tag.put("list",list);
		tag.putInt("needle",needle);
		return super.writeToNBT(tag,system);
	}

	/**
	 * The ring must hold exactly SAMPLES finite floats and the needle must point into it.
	 */
	@Override
	public void readFromNBT(CompoundTag tag,NodeSystem system) {
		requireDetachedDefinition();
		NodeBulkQuery.CombineMethod method = NodeOptions.read(tag,"combineMethod",NodeBulkQuery.CombineMethod.class);
		ListTag list = PanelTagRead.list(tag,"list");
		if (list.size() != SAMPLES) throw new PanelFormatException("Summarizer needs " + SAMPLES + " samples");
		double[] loaded = new double[SAMPLES];
		for (int i = 0; i < SAMPLES; i++) loaded[i] = PanelTagRead.number(list,i,"list");
		int loadedNeedle = PanelTagRead.integer(tag,"needle");
		if (loadedNeedle < 0 || loadedNeedle >= SAMPLES) throw new PanelFormatException("Invalid summarizer needle: " + loadedNeedle);
		// Everything is read and checked into locals first, and fields are assigned only after the
		// base read, so a rejected tag leaves the ring, needle and method as they were.
		super.readFromNBT(tag,system);
		combineMethod = method;
		System.arraycopy(loaded,0,samples,0,SAMPLES);
		needle = loadedNeedle;
	}
}
