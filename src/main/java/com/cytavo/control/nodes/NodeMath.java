/*
 * Evaluates one floating-point arithmetic operation chosen from the Operation enum and publishes
 * the result as a panel number. The chosen operation fixes the input ports: setData tears down the
 * old operand inputs and creates one number input per operand name, in order, and compute reads
 * them in that same order into the array that apply indexes. Saving writes the operation name
 * first, so that loading can rebuild the matching ports before the base class restores the stored
 * ones.
 */
package com.cytavo.control.nodes;

import com.cytavo.control.ControlProblem;
import com.cytavo.control.InputPort;
import com.cytavo.control.NodeConnection;
import com.cytavo.control.NodeSystem;
import com.cytavo.control.OutputPort;
import com.cytavo.control.PortEdits;
import com.cytavo.control.ValueType;
import com.cytavo.control.types.DataValueFloat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.nbt.CompoundTag;

/**
 * One arithmetic operation over its operand inputs. The operation decides how many operands there
 * are and what they are called; a result that is not finite is a MATH_DOMAIN fault.
 */
public class NodeMath extends Node {
	public enum Operation {
		ADD("A","B"), SUBTRACT("A","B"), MULTIPLY("A","B"), DIVIDE("A","B"), MODULO("A","B"), POWER("Base","Exponent"),
		MIN("A","B"), MAX("A","B"), ABS("Input"), NEGATE("Input"), FLOOR("Input"), CEIL("Input"), ROUND("Input"),
		SQRT("Input"), SIN("Radians"), COS("Radians"), CLAMP("Value","Min","Max"), ADD_CLAMP("Value","Delta","Min","Max");

		/**
		 * Position in this list is the index apply reads, so ADD_CLAMP's Delta is x[1] and its Min
		 * is x[2].
		 */
		private final List<String> operands;

		Operation(String... operands) { this.operands = List.of(operands); }

		public List<String> operands() { return operands; }

		/**
		 * Every operation maps finite operands to a double; the caller checks the result.
		 */
		double apply(double[] x) {
			return switch (this) {
				case ADD -> x[0] + x[1];
				case SUBTRACT -> x[0] - x[1];
				case MULTIPLY -> x[0] * x[1];
				case DIVIDE -> x[0] / x[1];
				// The remainder takes the divisor's sign, so -1 mod 4 is 3.
				case MODULO -> x[0] - x[1] * Math.floor(x[0] / x[1]);
				// A negative base with a fractional exponent, such as pow(-8, 0.5), is NaN and so
				// becomes a fault.
				case POWER -> Math.pow(x[0],x[1]);
				case MIN -> Math.min(x[0],x[1]);
				case MAX -> Math.max(x[0],x[1]);
				case ABS -> Math.abs(x[0]);
				case NEGATE -> -x[0];
				case FLOOR -> Math.floor(x[0]);
				case CEIL -> Math.ceil(x[0]);
				// Math.round on a double rounds halves up and returns a long, so -2.5 becomes -2
				// and 2.5 becomes 3.
				case ROUND -> Math.round(x[0]);
				case SQRT -> Math.sqrt(x[0]);
				case SIN -> Math.sin(x[0]);
				case COS -> Math.cos(x[0]);
				case CLAMP -> clamp(x[0],x[1],x[2]);
				case ADD_CLAMP -> clamp(x[0] + x[1],x[2],x[3]);
			};
		}

		/**
		 * A reversed range gives NaN, which the node reports.
		 */
		private static double clamp(double value,double min,double max) {
			return min > max ? Double.NaN : Math.max(min,Math.min(max,value));
		}
	}

	private Operation operation;
	private List<InputPort<DataValueFloat>> operands = List.of();
	public final OutputPort<DataValueFloat> outResult;

	public NodeMath(float x,float y) {
		super(x,y);
		outResult = output("Result",ValueType.NUMBER,new DataValueFloat(0));
		editorElements = 1;
		setData(Operation.ADD);
	}

	@Override
	public String type() {
		return "math";
	}

	public Operation operation() { return operation; }
	public InputPort<DataValueFloat> operand(int index) { return operands.get(index); }
	public OutputPort<DataValueFloat> result() { return outResult; }

	/**
	 * Changing the operation rebuilds the operand inputs, dropping their wires; the result output
	 * stays.
	 */
	public NodeMath setData(Operation requested) {
		requireDetachedDefinition();
		Objects.requireNonNull(requested);
		// Setting the same operation does nothing, so existing wires survive a redundant call.
		if (operation == requested) return this;
		// False only for the constructor's first call, so building a node does not mark saved
		// state as changed.
		boolean changed = operation != null;
		// Wires into the old inputs are detached before the inputs are cleared and rebuilt with
		// zero defaults.
		for (NodeConnection<?> wire : inputs) PortEdits.disconnect(wire);
		resetInputs();
		List<InputPort<DataValueFloat>> created = new ArrayList<>();
		for (String name : requested.operands())
			created.add(input(name,ValueType.NUMBER,new DataValueFloat(0)));
		operands = List.copyOf(created);
		operation = requested;
		recalcSize();
		resetEvaluation();
		if (changed) savedStateChanged();
		return this;
	}

	@Override
	protected void compute() {
		double[] values = new double[operands.size()];
		for (int i = 0; i < values.length; i++) values[i] = operands.get(i).read().value();
		double result = operation.apply(values);
		// Division by zero, roots of negatives and overflow all land here.
		if (!Double.isFinite(result) || !Float.isFinite((float)result))
			throw fault(ControlProblem.MATH_DOMAIN,operation.name());
		// The cast cannot yield infinity here, because values past float range, such as 1e39, were
		// already turned into a fault.
		outResult.publish(new DataValueFloat((float)result));
	}

	@Override
	public CompoundTag writeToNBT(CompoundTag tag,NodeSystem system) {
		tag.putString("op",operation.name());
		return super.writeToNBT(tag,system);
	}

	@Override
	public void readFromNBT(CompoundTag tag,NodeSystem system) {
		requireDetachedDefinition();
		// The operation comes first, because it decides which ports the stored ones must match.
		setData(NodeOptions.read(tag,"op",Operation.class));
		super.readFromNBT(tag,system);
	}
}
