/*
 * Keeps a ValuePrototype that fixes the type and initial value of a node's ports, and rebuilds all
 * of them whenever that prototype is bound again. Subclasses supply rebuildValuePorts and call
 * initializeValuePorts; bindValuePrototype disconnects every input, clears inputs and outputs,
 * stores the new prototype, runs the builder, then recalculates size and resets evaluation. The
 * prototype's initial value is saved to NBT and restored through setValuePrototype, so ports are
 * rebuilt before the superclass reads its own fields.
 */
package com.cytavo.control.nodes;

import com.cytavo.control.NodeConnection;
import com.cytavo.control.NodeSystem;
import com.cytavo.control.PanelTagRead;
import com.cytavo.control.PortEdits;
import com.cytavo.control.types.DataValue;

import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;

/**
 * A budgeted node whose ports are built from a validated prototype value.
 */
public abstract class TypedValueNode extends BudgetedNode {

	private ValuePrototype<?> prototype;
	/**
	 * False until the first bind, so the first setValuePrototype rebuilds ports even when its
	 * value equals the constructor's prototype.
	 */
	private boolean initialized;

	protected TypedValueNode(float x, float y, DataValue initial) {
		super(x, y);
		// The constructor stores the prototype but builds no ports; those come from
		// initializeValuePorts or a later bind.
		this.prototype = ValuePrototype.of(initial);
	}

	public final DataValue valuePrototype() {
		return prototype.initial();
	}

	public final TypedValueNode setValuePrototype(DataValue initial) {
		requireDetachedDefinition();
		ValuePrototype<?> next = ValuePrototype.of(initial);
		// Rebuild only on first use or when the prototype value actually changes.
		if (!initialized || !prototype.initial().equals(initial)) rebuildSelectedValue(next);
		return this;
	}

	protected final void initializeValuePorts() {
		rebuildSelectedValue(prototype);
	}

	protected final <T extends DataValue, R> R bindValuePrototype(
			ValuePrototype<T> selected,
			Function<ValuePrototype<T>, R> builder
	) {
		// Compared before the prototype is replaced, so rebuilding from an equal value, as on
		// first initialization, does not mark saved state changed.
		boolean changed = !prototype.initial().equals(selected.initial());
		beforeValuePrototypeChange(selected.initial());
		// Inputs are disconnected before the lists are cleared, so removed ports do not keep their
		// links.
		for (NodeConnection<?> port : inputs) PortEdits.disconnect(port);
		resetInputs();
		resetOutputs();
		prototype = selected;
		R result = builder.apply(selected);
		initialized = true;
		recalcSize();
		resetEvaluation();
		if (changed) savedStateChanged();
		return result;
	}

	/**
	 * Lets a subclass read any state that is about to be destroyed before its previous ports are removed.
	 */
	protected void beforeValuePrototypeChange(DataValue initial) {
	}

	private <T extends DataValue> void rebuildSelectedValue(ValuePrototype<T> selected) {
		bindValuePrototype(selected, value -> {
			rebuildValuePorts(value);
			return null;
		});
	}

	protected abstract <T extends DataValue> void rebuildValuePorts(ValuePrototype<T> selectedPrototype);

	@Override
	public CompoundTag writeToNBT(CompoundTag tag, NodeSystem sys) {
		tag.put("valuePrototype", prototype.initial().writeToNBT());
		return super.writeToNBT(tag, sys);
	}

	@Override
	public void readFromNBT(CompoundTag tag, NodeSystem sys) {
		requireDetachedDefinition();
		restoreStateField("valuePrototype", () ->
				setValuePrototype(DataValue.newFromNBT(PanelTagRead.compound(tag, "valuePrototype"))));
		super.readFromNBT(tag, sys);
	}
}
