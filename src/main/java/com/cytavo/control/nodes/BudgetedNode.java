package com.cytavo.control.nodes;

import com.cytavo.control.BudgetedState;
import com.cytavo.control.ControlProblem;
import com.cytavo.control.EditError;
import com.cytavo.control.EditPath;
import com.cytavo.control.EndpointRefusalException;
import com.cytavo.control.GraphEvaluationException;
import com.cytavo.control.PanelFormatException;
import com.cytavo.control.PanelStateLedger;
import com.cytavo.control.ValueWireCost;

import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;

import org.jspecify.annotations.Nullable;

/**
 * Node whose runtime state cost is tracked by a shared state ledger.
 */
public abstract class BudgetedNode extends Node implements BudgetedState {
	private long runtimeHeapBytes;
	private long runtimeWireBytes;
	private @Nullable PanelStateLedger stateLedger;

	protected BudgetedNode(float x, float y) { super(x,y); }

	@Override
	public final ValueWireCost runtimeStateCost() {
		// An untracked node reports the shared ZERO instance.
		return runtimeHeapBytes == 0 && runtimeWireBytes == 0
			? ValueWireCost.ZERO
			: new ValueWireCost(runtimeHeapBytes,runtimeWireBytes);
	}

	@Override
	public final void bindStateLedger(@Nullable PanelStateLedger replacement) {
		//noinspection ObjectEquality -- rebinding the same ledger is a no-op, never a second release.
		if (stateLedger == replacement) return;
		// The new ledger is charged before the old one is released, so if addCost throws, the old
		// ledger keeps its charge and the binding is unchanged.
		ValueWireCost cost = runtimeStateCost();
		if (replacement != null) replacement.addCost(cost);
		if (stateLedger != null) stateLedger.releaseCost(cost);
		stateLedger = replacement;
	}

	/** Nodes report their new runtime state cost; a ledger refusal becomes an evaluation fault. */
	protected final void replaceRuntimeStateCost(ValueWireCost replacement) {
		// An unchanged cost causes no ledger traffic.
		if (runtimeHeapBytes == replacement.heapBytes() && runtimeWireBytes == replacement.wireBytes()) return;
		try {
			// Both the per-node check and the ledger replacement may refuse. The fields are
			// updated only after both accept, so they always match what the ledger holds.
			PanelStateLedger.requireIndividual(replacement);
			if (stateLedger != null) stateLedger.replaceCost(runtimeStateCost(),replacement);
		} catch (EndpointRefusalException refusal) {
			throw fault(refusal.code(),refusal.detail());
		}
		runtimeHeapBytes = replacement.heapBytes();
		runtimeWireBytes = replacement.wireBytes();
	}

	/**
	 * Runs a state restoration; a state budget refusal becomes a panel format failure naming the field.
	 */
	protected final void restoreStateField(String field,Runnable restoration) {
		try { restoration.run(); }
		catch (GraphEvaluationException problem) {
			// Other evaluation failures pass through unchanged.
			if (problem.code() != ControlProblem.VM_STATE_BUDGET) throw problem;
			throw new PanelFormatException(EditError.LIMIT_EXCEEDED,EditPath.ROOT.entry(field),problem.detail());
		}
	}

	protected static ValueWireCost stateEntryHeaderCost(String key) {
		return ValueWireCost.namedEntry(key,0,0);
	}

	protected static ValueWireCost fixedStateCost(Consumer<CompoundTag> schema) {
		CompoundTag tag = new CompoundTag();
		schema.accept(tag);
		// The empty compound's own cost is subtracted so only the fields the schema writes are
		// counted.
		return ValueWireCost.measure(tag).minus(ValueWireCost.EMPTY_COMPOUND);
	}
}
