/*
 * Delays a boolean or number signal by a configurable count of evaluations. setValueKind rebuilds
 * the ports and runtime-state cost for one kind and resets the counter. compute advances whichever
 * Signal is current, and its last output is both saved to NBT and fed back through the output
 * port. readFromNBT must restore the kind before the saved output, because that output is checked
 * against the rebuilt output type.
 */
package com.cytavo.control.nodes;

import com.cytavo.control.InputPort;
import com.cytavo.control.NodeConnection;
import com.cytavo.control.NodeSystem;
import com.cytavo.control.OutputPort;
import com.cytavo.control.PanelFormatException;
import com.cytavo.control.PanelTagRead;
import com.cytavo.control.PortEdits;
import com.cytavo.control.TruthInputPort;
import com.cytavo.control.ValueType;
import com.cytavo.control.ValueWireCost;
import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueBoolean;
import com.cytavo.control.types.DataValueFloat;

import java.util.Objects;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;

public class NodeBuffer extends BudgetedNode {
	// -- Enums
	public enum SignalKind { NUMBER, BOOLEAN }

	/**
	 * Together these mirror the runtime state writeToNBT saves: the counter, the previousOutput
	 * entry and one value of the current kind.
	 */
	private static final ValueWireCost COUNTER_COST =
			fixedStateCost(tag -> tag.putLong("internalCount", 0L));
	private static final ValueWireCost OUTPUT_HEADER_COST =
			stateEntryHeaderCost("previousOutput");
	private static final ValueWireCost NUMBER_STATE_COST =
			COUNTER_COST.plus(OUTPUT_HEADER_COST)
					.plus(new DataValueFloat(0F).wireCost());
	private static final ValueWireCost BOOLEAN_STATE_COST =
			COUNTER_COST.plus(OUTPUT_HEADER_COST)
					.plus(new DataValueBoolean(false).wireCost());

	/**
	 * Holds one kind's ports, its idle value, the test that starts a delay, and the last output,
	 * which starts as idle.
	 */
	private static final class Signal<T extends DataValue> {
		final InputPort<T> input;
		final OutputPort<T> output;
		final T idle;
		final Predicate<T> active;
		T previous;

		Signal(InputPort<T> input, OutputPort<T> output, T idle, Predicate<T> active) {
			this.input = input;
			this.output = output;
			this.idle = idle;
			this.active = active;
			previous = idle;
			output.withFeedback(() -> previous);
		}
	}

	// -- Members
	private SignalKind valueKind = SignalKind.BOOLEAN;
	private Signal<?> signal;
	private Signal<DataValueFloat> numberSignal;
	private Signal<DataValueBoolean> booleanSignal;
	private TruthInputPort booleanInput;
	private InputPort<DataValueFloat> delay;
	private long internalCount;

	// -- Methods
	public NodeBuffer(float panelX,float panelY){
		super(panelX,panelY);
		editorElements = 1;
		setValueKind(SignalKind.BOOLEAN);
	}
	@Override public String type(){return"buffer";}
	public SignalKind valueKind() { return valueKind; }
	public TruthInputPort booleanInput() { requireKind(SignalKind.BOOLEAN); return booleanInput; }
	public OutputPort<DataValueBoolean> booleanOutput() { requireKind(SignalKind.BOOLEAN); return booleanSignal.output; }
	public InputPort<DataValueFloat> numberInput() { requireKind(SignalKind.NUMBER); return numberSignal.input; }
	public OutputPort<DataValueFloat> numberOutput() { requireKind(SignalKind.NUMBER); return numberSignal.output; }
	public InputPort<DataValueFloat> delay() { return delay; }
	private void requireKind(SignalKind required) {
		if (valueKind != required)
			throw new PanelFormatException("Buffer signal is "+valueKind+", expected "+required);
	}
	public NodeBuffer setValueKind(SignalKind requested) {
		requireDetachedDefinition();
		Objects.requireNonNull(requested);
		// The signal check lets the constructor's first call build ports even though BOOLEAN is
		// already the default.
		if (signal != null && valueKind == requested) return this;
		ValueWireCost cost = requested == SignalKind.NUMBER
				? NUMBER_STATE_COST : BOOLEAN_STATE_COST;
		replaceRuntimeStateCost(cost);
		// Wires are detached before the port lists are cleared, so none stays attached to a
		// discarded port.
		for (NodeConnection<?> wire : inputs) PortEdits.disconnect(wire);
		resetInputs();
		resetOutputs();
		valueKind = requested;
		Signal<?> created = switch (requested) {
			case NUMBER -> numberSignal = createSignal(
					input("Input",ValueType.NUMBER,new DataValueFloat(0)),
					ValueType.NUMBER,new DataValueFloat(0),value -> value.value() != 0);
			case BOOLEAN -> booleanSignal = createSignal(
					booleanInput = inputTruth("Input",false),
					ValueType.BOOLEAN,new DataValueBoolean(false),DataValueBoolean::value);
		};
		signal = created;
		delay = input("Delay",ValueType.NUMBER,new DataValueFloat(0));
		internalCount = 0L;
		recalcSize();
		resetEvaluation();
		savedStateChanged();
		return this;
	}
	private <T extends DataValue> Signal<T> createSignal(
			InputPort<T> input,ValueType<T> type,T idle,Predicate<T> active) {
		return new Signal<>(input,output("Output",type,idle),idle,active);
	}
	@Override protected boolean tracksDependencyChanges() { return false; }
	@Override protected void compute() { advance(signal); }
	/**
	 * Counting starts on an active input and then continues even if the input drops. When count
	 * reaches limit, the current input is published and count returns to 0; every other step
	 * publishes idle. With Delay 2 and a steady true input, steps one and two output false with
	 * count 1 then 2, and step three outputs true and resets. With Delay 0, an active input passes
	 * straight through.
	 */
	private <T extends DataValue> void advance(Signal<T> state) {
		T input = state.input.read();
		float configuredDelay = delay.read().value();
		// Math.round(float) yields an int, so limit is at most 2147483648, and a negative delay
		// acts like its magnitude.
		long limit = Math.abs((long)Math.round(configuredDelay));
		long count = internalCount;
		T output = state.idle;
		if (state.active.test(input) || count != 0) {
			if (count >= limit) {
				count = 0;
				output = input;
			} else {
				count++;
			}
		}
		// Saved state is flagged only when the counter or the output actually changes.
		if (count != internalCount || !state.previous.equals(output)) {
			internalCount = count;
			state.previous = output;
			savedStateChanged();
		}
		state.output.publish(output);
	}
	@Override public CompoundTag writeToNBT(CompoundTag tag,NodeSystem system) {
		tag.putString("valueKind",valueKind.name());
		tag.putLong("internalCount",internalCount);
		tag.put("previousOutput",signal.previous.writeToNBT());
		return super.writeToNBT(tag,system);
	}
	@Override public void readFromNBT(CompoundTag tag,NodeSystem system) {
		requireDetachedDefinition();
		restoreStateField("valueKind",
				() -> setValueKind(NodeOptions.read(tag,"valueKind",SignalKind.class)));
		internalCount = PanelTagRead.longValue(tag,"internalCount");
		// The upper bound is the largest limit advance can produce, and count never exceeds limit.
		if (internalCount < 0 || internalCount > 2147483648L)
			throw new PanelFormatException("Invalid buffer counter: "+internalCount);
		restorePrevious(signal,DataValue.newFromNBT(PanelTagRead.compound(tag,"previousOutput")));
		super.readFromNBT(tag,system);
	}
	private static <T extends DataValue> void restorePrevious(Signal<T> signal,DataValue value) {
		signal.previous = signal.output.valueType.check(value);
	}
}
