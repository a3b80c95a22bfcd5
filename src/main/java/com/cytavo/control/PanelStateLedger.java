/*
 * Tracks the heap and wire bytes that a panel's runtime state carriers charge against the network
 * limit, split into a mutable part and, once an item envelope is bound, a fixed residual. Carriers
 * change their charge through replaceCostAndEnvelope, which tests the retained amount plus the
 * replacement against the limits before writing any field. validateAndAttach walks the panel, its
 * controls and their graph trees to collect each distinct carrier, then has each carrier bind
 * itself and checks that the ledger totals match the precomputed sum. A ledger made by the public
 * constructor has no owner, so validateAndAttach never inherits its fixed residual.
 */
package com.cytavo.control;

import com.cytavo.control.nodes.Node;
import com.cytavo.control.nodes.NodeIC10;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.jspecify.annotations.Nullable;

/// Value-state admission shared by one panel and its runtime carriers.
/// A bound item envelope contributes a fixed component residual; a ledger
/// without an owner panel begins at zero.
public final class PanelStateLedger {
	/**
	 * Mutable bytes charged by carriers; removals are checked against these totals first, so they
	 * never go below zero.
	 */
	private long heapBytes;
	private long wireBytes;
	/**
	 * Item residual beyond the mutable charges; bindItemEnvelope sets it, and replacements change
	 * it only while itemEnvelopeBound is true.
	 */
	private long fixedHeapBytes;
	private long fixedWireBytes;
	private boolean itemEnvelopeBound;
	/**
	 * validateAndAttach compares this by identity with the panel to decide whether the fixed
	 * residual and bound flag carry over.
	 */
	private final @Nullable ControlPanel owner;

	public PanelStateLedger() {
		this(null);
	}

	private PanelStateLedger(@Nullable ControlPanel owner) {
		this.owner = owner;
	}

	public long wireBytes() {
		return wireBytes;
	}

	public long heapBytes() {
		return heapBytes;
	}

	/// Retained mutable cost excluding any item component residual.
	public ValueWireCost runtimeCost() {
		return new ValueWireCost(heapBytes,wireBytes);
	}

	/// Complete item-carried cost, including its encoded component residual.
	public ValueWireCost itemCost() {
		return new ValueWireCost(fixedHeapBytes + heapBytes,fixedWireBytes + wireBytes);
	}

	public boolean itemEnvelopeBound() {
		return itemEnvelopeBound;
	}

	/// Charge an additional cost to this ledger.
	public void addCost(ValueWireCost cost) {
		// With ZERO as the previous charge nothing is subtracted, so this fails only when the
		// current charge plus cost does not fit.
		replaceCost(ValueWireCost.ZERO,cost);
	}

	/// Remove an exact charge from this ledger.
	public void releaseCost(ValueWireCost cost) {
		replaceCost(cost,ValueWireCost.ZERO);
	}

	public void replaceCost(ValueWireCost previous,ValueWireCost replacement) {
		replaceCostAndEnvelope(previous,replacement,ValueWireCost.ZERO,ValueWireCost.ZERO);
	}

	public void replaceCostAndEnvelope(
		ValueWireCost previous,
		ValueWireCost replacement,
		ValueWireCost previousFixed,
		ValueWireCost replacementFixed
	) {
		// The previous charge must be part of the current totals, otherwise the subtraction below
		// could leave a negative balance.
		if (previous.heapBytes() > heapBytes || previous.wireBytes() > wireBytes)
			throw new IllegalStateException("Invalid runtime state ledger replacement");
		long nextFixedHeap = fixedHeapBytes;
		long nextFixedWire = fixedWireBytes;
		// Without a bound envelope the fixed arguments are ignored and the residual stays as it
		// is.
		if (itemEnvelopeBound) {
			if (previousFixed.heapBytes() > fixedHeapBytes || previousFixed.wireBytes() > fixedWireBytes)
				throw new IllegalStateException("Invalid fixed item-envelope replacement");
			// addExact throws ArithmeticException instead of wrapping if the new residual
			// overflows a long.
			nextFixedHeap = Math.addExact(fixedHeapBytes - previousFixed.heapBytes(),replacementFixed.heapBytes());
			nextFixedWire = Math.addExact(fixedWireBytes - previousFixed.wireBytes(),replacementFixed.wireBytes());
		}
		long retainedHeap = heapBytes - previous.heapBytes();
		long retainedWire = wireBytes - previous.wireBytes();
		// Every new value is held in locals until this check passes, so a refusal leaves all four
		// totals unchanged.
		if (!fits(retainedHeap,retainedWire,replacement,nextFixedHeap,nextFixedWire))
			throw refusal(retainedHeap,retainedWire,replacement);
		heapBytes = retainedHeap + replacement.heapBytes();
		wireBytes = retainedWire + replacement.wireBytes();
		fixedHeapBytes = nextFixedHeap;
		fixedWireBytes = nextFixedWire;
	}

	/**
	 * Each sum is tested as a subtraction from the limit. Example with a 2097152-byte heap limit,
	 * fixed 100000 and retained 1000000: a replacement of 997152 heap bytes fits and 997153 does
	 * not. Retained plus replacement wire must also stay within the variable wire limit, whatever
	 * the fixed residual.
	 */
	private static boolean fits(
		long retainedHeap,
		long retainedWire,
		ValueWireCost replacement,
		long fixedHeap,
		long fixedWire
	) {
		long heapLimit = PanelWireBudget.NETWORK_LIMIT.heapBytes();
		long wireLimit = PanelWireBudget.NETWORK_LIMIT.wireBytes();
		return fixedHeap <= heapLimit
			&& fixedWire <= wireLimit
			&& retainedHeap <= heapLimit - fixedHeap
			&& retainedWire <= wireLimit - fixedWire
			&& replacement.heapBytes() <= heapLimit - fixedHeap - retainedHeap
			&& replacement.wireBytes() <= wireLimit - fixedWire - retainedWire
			&& retainedWire <= PanelWireBudget.VARIABLE_LIMIT.wireBytes()
			&& replacement.wireBytes()
				<= PanelWireBudget.VARIABLE_LIMIT.wireBytes() - retainedWire;
	}

	/**
	 * The message reports the retained totals and the rejected replacement separately.
	 */
	private static EndpointRefusalException refusal(long heap,long wire,ValueWireCost replacement) {
		return new EndpointRefusalException(
			ControlProblem.VM_STATE_BUDGET,
			"heap=" + heap + "+" + replacement.heapBytes()
				+ ", wire=" + wire + "+" + replacement.wireBytes()
		);
	}

	/// Rejects a single carrier cost that would not fit an empty ledger.
	public static void requireIndividual(ValueWireCost cost) {
		// With nothing retained and no residual, only the network limit and the variable wire cap
		// constrain the cost.
		if (!fits(0L,0L,cost,0L,0L))
			throw refusal(0L,0L,cost);
	}

	/// Convert the current owned mutable cost into a fixed component residual.
	public void bindItemEnvelope(ValueWireCost completeItemCost) {
		// Call this after the carriers have charged their costs. Example: complete heap 5000 with
		// 1200 mutable gives a fixed residual of 3800, so itemCost reports 5000 until the mutable
		// charge changes.
		if (!completeItemCost.fits(PanelWireBudget.NETWORK_LIMIT))
			throw new PanelFormatException(EditError.LIMIT_EXCEEDED,EditPath.of(EditPath.Field.DOCUMENT),
				"Item-carried panel exceeds its normal component decoder limits");
		if (completeItemCost.heapBytes() < heapBytes || completeItemCost.wireBytes() < wireBytes)
			throw new IllegalStateException("Owned mutable costs exceed the actual item component");
		fixedHeapBytes = completeItemCost.heapBytes() - heapBytes;
		fixedWireBytes = completeItemCost.wireBytes() - wireBytes;
		itemEnvelopeBound = true;
	}

	/// Charge a persisted panel against its component capacity and attach all mutable state owners.
	public static PanelStateLedger validateAndAttach(ControlPanel panel) {
		// Owners are collected first, so a shared or overly deep graph is refused before any
		// carrier is rebound.
		List<BudgetedState> owners = owners(panel);
		PanelStateLedger previous = panel.stateLedger();
		long fixedHeap = previous != null && previous.owner == panel ? previous.fixedHeapBytes : 0L;
		long fixedWire = previous != null && previous.owner == panel ? previous.fixedWireBytes : 0L;
		long heap = 0L,wire = 0L;
		for (BudgetedState owner : owners) {
			ValueWireCost cost = owner.runtimeStateCost();
			// Pre-checks the running sum with the same rule replaceCostAndEnvelope uses, so an
			// oversized persisted state fails as a PanelFormatException before binding begins.
			if (!fits(heap,wire,cost,fixedHeap,fixedWire))
				throw new PanelFormatException(EditError.LIMIT_EXCEEDED,EditPath.of(EditPath.Field.DOCUMENT),
					"Persisted panel runtime state exceeds its component allocation or byte limit");
			heap += cost.heapBytes();
			wire += cost.wireBytes();
		}
		PanelStateLedger ledger = new PanelStateLedger(panel);
		ledger.fixedHeapBytes = fixedHeap;
		ledger.fixedWireBytes = fixedWire;
		ledger.itemEnvelopeBound = previous != null && previous.owner == panel
			&& previous.itemEnvelopeBound;
		// Each carrier is expected to charge its own cost to the new ledger while binding; the
		// check after the loop confirms that the totals equal the precomputed sum.
		for (BudgetedState owner : owners)
			owner.bindStateLedger(ledger);
		if (ledger.heapBytes != heap || ledger.wireBytes != wire)
			throw new IllegalStateException("Runtime state attachment did not charge every carrier");
		return ledger;
	}

	public static void detach(ControlPanel panel) {
		for (BudgetedState owner : owners(panel))
			owner.bindStateLedger(null);
	}

	private static List<BudgetedState> owners(ControlPanel panel) {
		ArrayList<BudgetedState> owners = new ArrayList<>();
		// Identity sets count distinct carriers that compare equal separately, and count a carrier
		// reached twice only once.
		Set<BudgetedState> seen = Collections.newSetFromMap(new IdentityHashMap<>());
		Set<NodeSystem> graphs = Collections.newSetFromMap(new IdentityHashMap<>());
		add(panel,owners,seen);
		for (Control control : panel.controls) {
			add(control,owners,seen);
			for (NodeSystem graph : control.sendNodeMap.values())
				collect(graph,0,owners,seen,graphs);
			for (NodeSystem graph : control.receiveNodeMap.values())
				collect(graph,0,owners,seen,graphs);
		}
		return owners;
	}

	private static void collect(
		NodeSystem graph,
		int depth,
		List<BudgetedState> owners,
		Set<BudgetedState> seen,
		Set<NodeSystem> graphs
	) {
		// Top-level graphs start at depth 0, so at most 33 nested levels are accepted; a graph
		// reached a second time, whether shared or cyclic, is refused.
		if (depth > 32 || !graphs.add(graph))
			throw new PanelFormatException(EditError.INVALID_GRAPH,EditPath.of(EditPath.Field.NODES),
				"Runtime state budget requires a uniquely owned graph tree");
		add(graph,owners,seen);
		for (Node node : graph.nodes) {
			// An IC10 node contributes its program as the carrier rather than the node itself.
			if (node instanceof NodeIC10 program) add(program.program,owners,seen);
			else if (node instanceof BudgetedState state) add(state,owners,seen);
		}
		for (NodeSystem body : graph.subSystems.values())
			collect(body,depth + 1,owners,seen,graphs);
	}

	private static void add(BudgetedState state,List<BudgetedState> owners,Set<BudgetedState> seen) {
		if (seen.add(state)) owners.add(state);
	}
}
