/*
 * Keeps a single long counter as runtime state, stores it in NBT under counter, and sizes its
 * fixed state cost from a tag holding only that key. Each compute reads Period and Reset, steps or
 * clears the counter, marks saved state changed only when it moved, and publishes Count, Pulse and
 * Game Time together.
 */
package com.cytavo.control.nodes.cursed;

import com.cytavo.control.ControlProblem;
import com.cytavo.control.InputPort;
import com.cytavo.control.NodeSystem;
import com.cytavo.control.OutputPort;
import com.cytavo.control.PanelFormatException;
import com.cytavo.control.PanelTagRead;
import com.cytavo.control.TruthInputPort;
import com.cytavo.control.ValueType;
import com.cytavo.control.ValueWireCost;
import com.cytavo.control.nodes.BudgetedNode;
import com.cytavo.control.types.DataValueBoolean;
import com.cytavo.control.types.DataValueFloat;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * Counts its evaluations around a period: each one moves the counter on by one, wrapping to 0 at
 * Period, and Pulse is true whenever it wraps. Reset holds the counter at 0. The world's game time
 * is given alongside, wrapped to the range a panel number holds exactly (2^24 ticks).
 */
public class NodeClock extends BudgetedNode {
	private static final ValueWireCost STATE_COST = fixedStateCost(tag -> tag.putLong("counter",0L));
	public final TruthInputPort inReset;
	public final InputPort<DataValueFloat> inPeriod;
	public final OutputPort<DataValueFloat> outCount;
	public final OutputPort<DataValueBoolean> outPulse;
	public final OutputPort<DataValueFloat> outGameTime;
	private final @Nullable Level level;
	private long counter;

	public NodeClock(float x,float y,@Nullable Level level) {
		super(x,y);
		this.level = level;
		inReset = inputTruth("Reset",false);
		inPeriod = input("Period",ValueType.NUMBER,new DataValueFloat(20));
		outCount = output("Count",ValueType.NUMBER,new DataValueFloat(0));
		outPulse = output("Pulse",ValueType.BOOLEAN,new DataValueBoolean(false));
		outGameTime = output("Game Time",ValueType.NUMBER,new DataValueFloat(0));
		recalcSize();
		replaceRuntimeStateCost(STATE_COST);
	}

	@Override
	public String type() {
		return "cytavo_clock";
	}

	@Override
	protected boolean tracksDependencyChanges() {
		return false;
	}

	@Override
	protected void compute() {
		float period = inPeriod.read().value();
		// The period is a whole number of evaluations, at least one.
		long whole = Math.round(period);
		// Period is rounded to the nearest whole number first, so 2.4 counts as 2, while 0.4
		// rounds to 0 and faults; NaN also rounds to 0.
		if (whole < 1 || whole > Integer.MAX_VALUE) throw fault(ControlProblem.INVALID_RANGE,Float.toString(period));
		// With period 3 and no reset the counter runs 1, 2, 0, 1, so Pulse is true on every third
		// evaluation; while Reset holds, the counter stays 0 and Pulse stays true.
		long next = inReset.read().value() ? 0 : (counter + 1) % whole;
		if (next != counter) {
			counter = next;
			savedStateChanged();
		}
		outCount.publish(new DataValueFloat(counter));
		outPulse.publish(DataValueBoolean.of(counter == 0));
		outGameTime.publish(new DataValueFloat(level == null ? 0 : level.getGameTime() % (1L << 24)));
	}

	@Override
	public CompoundTag writeToNBT(CompoundTag tag,NodeSystem system) {
		tag.putLong("counter",counter);
		return super.writeToNBT(tag,system);
	}

	@Override
	public void readFromNBT(CompoundTag tag,NodeSystem system) {
		requireDetachedDefinition();
		long loaded = PanelTagRead.longValue(tag,"counter");
		// A loaded counter of 30 under a period of 20 is accepted; the next evaluation brings it
		// back into range as 31 mod 20, which is 11.
		if (loaded < 0 || loaded > Integer.MAX_VALUE) throw new PanelFormatException("Invalid clock counter: " + loaded);
		super.readFromNBT(tag,system);
		// Assigned only after validation and the base read, so a bad tag throws without altering
		// the counter.
		counter = loaded;
	}
}
