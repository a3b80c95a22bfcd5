/*
 * Evaluates a single Boolean operation over its truth inputs and publishes the answer on one
 * output. setData decides the node's shape: it rebuilds the input ports only when the arity
 * changes, so switching AND to XOR keeps the A and B wires, while switching to NOT drops them.
 * compute reads every operand in order into the array that BoolOperation.apply indexes. The
 * operation is saved under "op" and restored through setData before the base class reads the rest
 * of the tag.
 */
package com.cytavo.control.nodes;

import com.cytavo.control.InputPort;
import com.cytavo.control.NodeConnection;
import com.cytavo.control.NodeSystem;
import com.cytavo.control.OutputPort;
import com.cytavo.control.PortEdits;
import com.cytavo.control.TruthInputPort;
import com.cytavo.control.ValueType;
import com.cytavo.control.types.DataValueBoolean;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.nbt.CompoundTag;

/**
 * One logic gate. NOT takes one operand, every other operation two; operands also take numbers,
 * which are true when nonzero.
 */
public class NodeBoolean extends Node {
	public enum BoolOperation {
		NOT(1), AND(2), OR(2), XOR(2), NAND(2), NOR(2), XNOR(2);

		private final int arity;

		BoolOperation(int arity) { this.arity = arity; }

		public int arity() { return arity; }

		/**
		 * x must hold at least arity entries; compute passes exactly operands.size(), which
		 * setData keeps equal to the arity.
		 */
		boolean apply(boolean[] x) {
			return switch (this) {
				case NOT -> !x[0];
				case AND -> x[0] && x[1];
				case OR -> x[0] || x[1];
				case XOR -> x[0] ^ x[1];
				case NAND -> !(x[0] && x[1]);
				case NOR -> !(x[0] || x[1]);
				case XNOR -> x[0] == x[1];
			};
		}
	}

	private BoolOperation operation;
	/**
	 * Empty until the constructor calls setData, which fills it with one or two ports.
	 */
	private List<TruthInputPort> operands = List.of();
	public final OutputPort<DataValueBoolean> outResult;

	public NodeBoolean(float x,float y) {
		super(x,y);
		outResult = output("Result",ValueType.BOOLEAN,new DataValueBoolean(false));
		editorElements = 1;
		// operation is still null here, so this first call builds the ports without reporting a
		// saved-state change.
		setData(BoolOperation.AND);
	}

	@Override
	public String type() {
		return "boolean";
	}

	public BoolOperation operation() { return operation; }
	public InputPort<DataValueBoolean> operand(int index) { return operands.get(index); }
	public OutputPort<DataValueBoolean> result() { return outResult; }

	/**
	 * Changing the operation rebuilds the operands ("Input" for NOT, "A" and "B" otherwise),
	 * dropping their wires.
	 */
	public NodeBoolean setData(BoolOperation requested) {
		requireDetachedDefinition();
		Objects.requireNonNull(requested);
		if (operation == requested) return this;
		// changed is false only on the very first call, from the constructor.
		boolean changed = operation != null;
		boolean rebuild = operation == null || operation.arity() != requested.arity();
		if (rebuild) {
			// Existing wires are cut before the input list is reset, so none stay attached to
			// ports being replaced.
			for (NodeConnection<?> wire : inputs) PortEdits.disconnect(wire);
			resetInputs();
			List<TruthInputPort> created = new ArrayList<>();
			if (requested.arity() == 1) created.add(inputTruth("Input",false));
			else {
				created.add(inputTruth("A",false));
				created.add(inputTruth("B",false));
			}
			operands = List.copyOf(created);
		}
		operation = requested;
		// Size and evaluation are reset even when the ports are kept, since a new operation alone
		// changes the result.
		recalcSize();
		resetEvaluation();
		if (changed) savedStateChanged();
		return this;
	}

	@Override
	protected void compute() {
		boolean[] values = new boolean[operands.size()];
		for (int i = 0; i < values.length; i++) values[i] = operands.get(i).read().value();
		outResult.publish(DataValueBoolean.of(operation.apply(values)));
	}

	@Override
	public CompoundTag writeToNBT(CompoundTag tag,NodeSystem system) {
		// Stored by enum constant name, which NodeOptions.read maps back to a BoolOperation when
		// loading.
		tag.putString("op",operation.name());
		return super.writeToNBT(tag,system);
	}

	@Override
	public void readFromNBT(CompoundTag tag,NodeSystem system) {
		requireDetachedDefinition();
		// setData runs before super.readFromNBT, so the ports match the saved operation by the
		// time the base class reads the tag.
		setData(NodeOptions.read(tag,"op",BoolOperation.class));
		super.readFromNBT(tag,system);
	}
}
