/*
 * Holds one node graph for a control: its ordered nodes, the output nodes among them, a nested
 * graph for each function node, and named variables whose saved size is charged to a state ledger
 * or checked alone. Topology edits go through requireDetachedDefinition, so they succeed only
 * while no ledger is bound and the parent control permits edits. Events run inside a pushed
 * evaluation frame: input nodes are seeded from the event's vars, enabled function bodies recurse
 * with the graph path extended by the node id, and output nodes act, with caught failures reported
 * to the control instead of thrown. Loading builds nodes in two passes, wires the queued edges,
 * compiles the plan and then restores variables.
 */
package com.cytavo.control;

import com.cytavo.control.nodes.Node;
import com.cytavo.control.nodes.NodeCancelEvent;
import com.cytavo.control.nodes.NodeFunction;
import com.cytavo.control.nodes.NodeIC10;
import com.cytavo.control.nodes.NodeInput;
import com.cytavo.control.nodes.NodeOutput;
import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueFloat;
import com.cytavo.control.types.DataValueFormatException;
import com.cytavo.control.types.DataValueString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jspecify.annotations.Nullable;

public final class NodeSystem implements BudgetedState {
	public enum GraphMode { RECEIVE, SEND }
	/**
	 * An edge queued while loading; source is an index into nodes, so it can only be resolved once
	 * every node has been added.
	 */
	private record PendingEdge(NodeConnection<?> target, int source, int output, boolean line) {}
	/**
	 * The two flags are kept apart so a cancel inside a nested body still stops the outer send
	 * even when no problem was reported, and a reported problem does not by itself cancel.
	 */
	private record SendResult(boolean allowed, boolean succeeded) {}

	public final Control parent;
	private final List<Node> graphNodes = new ArrayList<>();
	private final List<NodeOutput> outputOperations = new ArrayList<>();
	private final Map<Node, NodeSystem> functionBodies = new LinkedHashMap<>();
	/**
	 * Read-only views over the mutable collections: callers see every change, but edits must go
	 * through the methods that keep the output list and function bodies in step with graphNodes.
	 */
	public final List<Node> nodes = Collections.unmodifiableList(graphNodes);
	public final List<NodeOutput> outputNodes = Collections.unmodifiableList(outputOperations);
	public final Map<Node, NodeSystem> subSystems = Collections.unmodifiableMap(functionBodies);
	private final Map<String,DataValue> vars = new LinkedHashMap<>();
	/**
	 * Variable cost starts at the cost of an empty compound entry named "V", the same tag
	 * writeToNBT stores, and each variable entry adds to it.
	 */
	private static final ValueWireCost VARIABLE_STATE_HEADER = ValueWireCost.EMPTY_COMPOUND.namedEntry("V");
	private long variableStateHeapBytes = VARIABLE_STATE_HEADER.heapBytes();
	private long variableStateWireBytes = VARIABLE_STATE_HEADER.wireBytes();
	private @Nullable PanelStateLedger stateLedger;
	private final List<PendingEdge> pendingEdges = new ArrayList<>();
	/**
	 * Built over the nodes view, so the context always sees the current order; markGraphDirty
	 * tells it the compiled plan is stale.
	 */
	private final EvaluationContext evaluation;
	private BlockEntity savedOwner;
	private GraphMode mode;
	private String eventName;

	public NodeSystem(Control parent) {
		this.parent = parent;
		evaluation = new EvaluationContext(parent,nodes);
	}
	public NodeSystem(Control parent,GraphMode mode,String event) {
		this(parent);
		configureContext(mode,event);
	}
	public void configureContext(GraphMode mode,String event) {
		// An unchanged mode and event returns at once, which lets every event run call this even
		// on an attached graph; only a real change needs a detached definition.
		if (this.mode == mode && event.equals(eventName)) return;
		requireDetachedDefinition();
		Objects.requireNonNull(mode);
		ControlEvents.definition(event);
		this.mode = mode;
		eventName = event;
		// Nested bodies always share the outer graph's mode and event schema.
		subSystems.values().forEach(nested -> nested.configureContext(mode,event));
	}
	public Map<String,DataValue> eventValues() {
		if (eventName == null) throw new PanelFormatException("Graph has no owning event schema");
		LinkedHashMap<String,DataValue> values = new LinkedHashMap<>(ControlEvent.newEvent(eventName).vars);
		// The extra fields match the ones eventFields lists for the same mode: SEND adds TO_INDEX
		// starting at 0, RECEIVE adds an empty TAG and FROM_INDEX at -1.
		if (mode == GraphMode.SEND) values.put(ControlEvents.TO_INDEX.name(),new DataValueFloat(0));
		else {
			values.put(ControlEvents.TAG.name(),new DataValueString(""));
			values.put(ControlEvents.FROM_INDEX.name(),new DataValueFloat(-1));
		}
		return values;
	}
	public List<ValueKey<?>> eventFields() {
		if (eventName == null) throw new PanelFormatException("Graph has no owning event schema");
		var fields = new ArrayList<ValueKey<?>>(ControlEvents.definition(eventName).fields());
		if (mode == GraphMode.SEND) fields.add(ControlEvents.TO_INDEX);
		else {
			fields.add(ControlEvents.TAG);
			fields.add(ControlEvents.FROM_INDEX);
		}
		return List.copyOf(fields);
	}
	public void setVar(String name,DataValue value) {
		// Name and kind are checked first, an equal value returns before any cost work, and the
		// 4096 cap applies only to new names, so overwriting a variable still works when the cap
		// is reached.
		if (name.isBlank() || name.length() > 128) throw new DataValueFormatException("Invalid graph variable name");
		var previous = vars.get(name);
		if (previous != null && !ValueType.of(previous).accepts(value)) throw new DataValueFormatException("Graph variable kind changed: "+name);
		if (value.equals(previous)) return;
		if (previous == null && vars.size() >= 4096) throw new DataValueFormatException("Graph variable count exceeds its limit");
		// The new total is the current total plus the new entry minus the old entry; for a first
		// write nothing is subtracted, so the total grows by exactly one entry.
		var previousCost = runtimeStateCost();
		var proposed = previousCost.plus(PanelWireBudget.valueEntry(name,value))
				.minus(previous == null ? ValueWireCost.ZERO : PanelWireBudget.valueEntry(name,previous));
		// Either check may throw before vars changes, leaving the value and the stored cost as
		// they were.
		if (stateLedger == null) PanelStateLedger.requireIndividual(proposed);
		else stateLedger.replaceCost(previousCost,proposed);
		vars.put(name,value);
		variableStateHeapBytes = proposed.heapBytes();
		variableStateWireBytes = proposed.wireBytes();
		savedStateChanged();
	}
	public DataValue getVar(String name) {
		var value = vars.get(name);
		if (value == null) throw new PanelFormatException("Unknown graph variable: "+name);
		return value;
	}
	@Override
	public ValueWireCost runtimeStateCost() {
		return new ValueWireCost(variableStateHeapBytes,variableStateWireBytes);
	}
	@Override
	public void bindStateLedger(@Nullable PanelStateLedger ledger) {
		// The cost is added to the new ledger before it is released from the old one, so if adding
		// throws, the old binding still carries the cost.
		if (stateLedger == ledger) return;
		var cost = runtimeStateCost();
		if (ledger != null) ledger.addCost(cost);
		if (stateLedger != null) stateLedger.releaseCost(cost);
		stateLedger = ledger;
	}
	public void bindOwner(BlockEntity owner) {
		savedOwner = owner;
		nodes.forEach(node -> node.bindOwner(owner));
		subSystems.values().forEach(system -> system.bindOwner(owner));
	}
	private void savedStateChanged() {
		// Asks the level to mark the owner's position changed so the graph is saved; nothing
		// happens before an owner is bound.
		if (savedOwner != null) savedOwner.getLevel().blockEntityChanged(savedOwner.getBlockPos());
	}
	public void regenerateIds() {
		requireDetachedDefinition();
		for (var node : nodes) node.setId(UUID.randomUUID());
		subSystems.values().forEach(NodeSystem::regenerateIds);
	}
	public void addNode(Node node) {
		requireDetachedDefinition();
		node.requireDetachedDefinition();
		// contains compares with equals, while reorderNodes compares by identity.
		if (nodes.contains(node)) throw new IllegalArgumentException("Node already belongs to this graph");
		if (graphNodes.size() >= 4096) throw new PanelFormatException("Graph node limit reached");
		graphNodes.add(node);
		node.attachEvaluationContext(evaluation);
		if (node instanceof NodeFunction) {
			// Each function node gets its own nested graph with the same parent, event context and
			// owner.
			var nested = new NodeSystem(parent);
			if (eventName != null) nested.configureContext(mode,eventName);
			functionBodies.put(node,nested);
			nested.bindOwner(savedOwner);
		}
		if (node instanceof NodeOutput output) outputOperations.add(output);
		node.bindOwner(savedOwner);
		savedStateChanged();
	}
	public void removeNode(Node node) {
		requireDetachedDefinition();
		// Inputs reading from the node are disconnected first, even if the node is not in the
		// list, so no remaining top-level node keeps it as a source.
		for (var present : nodes)
			for (var input : present.inputs)
				if (input.sourceNode() == node) PortEdits.disconnect(input);
		if (!graphNodes.remove(node)) return;
		outputOperations.remove(node);
		var nested = functionBodies.remove(node);
		// The removed node and its body lose the owner and the evaluation context.
		if (nested != null) nested.bindOwner(null);
		node.bindOwner(null);
		node.attachEvaluationContext(null);
		evaluation.markGraphDirty();
		savedStateChanged();
	}
	public void replaceFunctionBody(NodeFunction function,NodeSystem body) {
		requireDetachedDefinition();
		if (!graphNodes.contains(function) || body.parent != parent)
			throw new IllegalArgumentException("Function body belongs to another graph");
		body.requireDetachedDefinition();
		// A previous body is replaced and loses its owner.
		var previous = functionBodies.put(function,body);
		if (previous != null) previous.bindOwner(null);
		if (eventName != null) body.configureContext(mode,eventName);
		body.bindOwner(savedOwner);
		savedStateChanged();
	}
	public void reorderNodes(List<Node> order) {
		requireDetachedDefinition();
		if (order.size() != graphNodes.size())
			throw new PanelFormatException("Node order is not an exact graph permutation");
		// An identity set counts distinct objects even when they are equal by equals; for graph
		// [a,b,c] the order [a,b,b] fails at the second b, and [a,b] already fails the size check.
		var remaining = Collections.<Node>newSetFromMap(new IdentityHashMap<>());
		remaining.addAll(graphNodes);
		for (var node : order)
			if (!remaining.remove(node))
				throw new PanelFormatException("Node order contains a duplicate or foreign identity");
		if (!remaining.isEmpty()) throw new PanelFormatException("Node order omits a graph identity");
		if (graphNodes.equals(order)) return;
		var replacement = List.copyOf(order);
		graphNodes.clear();
		graphNodes.addAll(replacement);
		// The output list is rebuilt in the new order, because outputs run in list order during
		// receive.
		outputOperations.clear();
		for (var node : graphNodes)
			if (node instanceof NodeOutput output) outputOperations.add(output);
		evaluation.markGraphDirty();
		savedStateChanged();
	}
	public void requireDetachedDefinition() {
		if (stateLedger != null)
			throw new IllegalStateException("Attached graph topology is immutable");
		parent.requireDetachedDefinition();
	}

	public void compileEvaluationPlan() { evaluation.compilePlan(); }

	public void resetCachedValues() { evaluation.beginEvent(); }

	public void receiveEvent(ControlPanel panel,Control control,ControlEvent event) {
		configureContext(GraphMode.RECEIVE,event.name);
		receiveEvent(panel,control,event,"receive/"+event.name);
	}

	private boolean receiveEvent(ControlPanel panel,Control control,ControlEvent event,String graph) {
		var startedRevision = control.runtimeProblemRevision();
		// Each run, including each nested body, gets its own frame, and the finally block restores
		// the outer frame even when an uncaught exception escapes.
		var frame = evaluation.pushEvent();
		try {
			var succeeded = true;
			// Every input is seeded before any node is evaluated.
			for (var node : nodes) if (node instanceof NodeInput input) input.setOutputFromVars(event.vars);
			for (var node : nodes) {
				if (node instanceof NodeFunction function)
					try {
						// The nested graph path becomes, for example, "receive/<event>/<function
						// id>".
						if (function.enabled()) succeeded &= subSystems.get(node).receiveEvent(panel,control,event,graph+"/"+node.id());
					} catch (GraphEvaluationException problem) {
						control.reportRuntimeProblem(problem.nodeId(),graph,event.name,-1,problem);
						succeeded = false;
					} catch (EndpointRefusalException refusal) {
						// A refusal that carries no node id is blamed on the function node that
						// ran the body.
						control.reportRuntimeProblem(refusal.nodeId() == null ? node.id() : refusal.nodeId(),graph,event.name,-1,refusal);
						succeeded = false;
					}
			}
			// During receive, outputs run only after all function bodies have run.
			for (var output : outputNodes)
				try {
					output.doOutput(panel.parent,control.sendNodeMap,control.taggedLinks);
				} catch (GraphEvaluationException problem) {
					control.reportRuntimeProblem(problem.nodeId(),graph,event.name,-1,problem);
					succeeded = false;
				} catch (DataValueFormatException invalid) {
					// A value format error is reported as INVALID_VALUE against the output node.
					control.reportRuntimeProblem(output.id(),graph,event.name,-1,new GraphEvaluationException(output.id(),ControlProblem.INVALID_VALUE,output.type()));
					succeeded = false;
				} catch (EndpointRefusalException refusal) {
					control.reportRuntimeProblem(refusal.nodeId() == null ? output.id() : refusal.nodeId(),graph,event.name,-1,refusal);
					succeeded = false;
				}
			// Receive runs have no receiver, so -1 is used as the index.
			if (succeeded) control.runtimeGraphSucceeded(graph,-1,startedRevision);
			return succeeded;
		} finally {
			evaluation.popEvent(frame);
		}
	}

	public boolean executeSend(ControlProvider from,Map<String,NodeSystem> sendNodeMap,Map<String,BlockPos> links,ControlEvent event,int receiverIndex) {
		configureContext(GraphMode.SEND,event.name);
		// The public result is only whether the send is allowed; success only decides whether
		// success is recorded.
		return executeSend(from,sendNodeMap,links,event,receiverIndex,"send/"+event.name).allowed();
	}

	private SendResult executeSend(ControlProvider from,Map<String,NodeSystem> sendNodeMap,Map<String,BlockPos> links,ControlEvent event,int receiverIndex,String graph) {
		var startedRevision = parent.runtimeProblemRevision();
		var frame = evaluation.pushEvent();
		try {
			var allowed = true;
			var succeeded = true;
			for (var node : nodes) if (node instanceof NodeInput input) input.prepareSendValues(event.vars,receiverIndex);
			// A cancelled send stops evaluating the remaining nodes
			for (var node : nodes) {
				try {
					// Unlike receive, function bodies and outputs run in one pass in list order,
					// so an output placed before a function runs first.
					if (node instanceof NodeFunction function) {
						if (!function.enabled()) continue;
						var result = subSystems.get(node).executeSend(from,sendNodeMap,links,event,receiverIndex,graph+"/"+node.id());
						succeeded &= result.succeeded();
						if (!result.allowed()) {
							allowed = false;
							break;
						}
					} else if (node instanceof NodeOutput output && !output.doOutput(from,sendNodeMap,links) && output instanceof NodeCancelEvent) {
						allowed = false;
						break;
					}
				} catch (GraphEvaluationException problem) {
					parent.reportRuntimeProblem(problem.nodeId(),graph,event.name,receiverIndex,problem);
					succeeded = false;
					// A NodeCancelEvent that fails is treated as a cancel.
					if (node instanceof NodeCancelEvent) {
						allowed = false;
						break;
					}
				} catch (DataValueFormatException invalid) {
					parent.reportRuntimeProblem(node.id(),graph,event.name,receiverIndex,new GraphEvaluationException(node.id(),ControlProblem.INVALID_VALUE,node.type()));
					succeeded = false;
					if (node instanceof NodeCancelEvent) {
						allowed = false;
						break;
					}
				} catch (EndpointRefusalException refusal) {
					parent.reportRuntimeProblem(refusal.nodeId() == null ? node.id() : refusal.nodeId(),graph,event.name,receiverIndex,refusal);
					succeeded = false;
				}
			}
			if (succeeded) parent.runtimeGraphSucceeded(graph,receiverIndex,startedRevision);
			return new SendResult(allowed,succeeded);
		} finally {
			evaluation.popEvent(frame);
		}
	}

	public void connectAfterLoad(NodeConnection<?> port,int source,int output,boolean line) {
		pendingEdges.add(new PendingEdge(port,source,output,line));
	}

	public CompoundTag writeToNBT(CompoundTag tag) {
		// Nodes are stored as n0, n1 and so on by list position, which is what the edge source
		// indices and readFromNBT rely on.
		var serialized = new CompoundTag();
		for (int index = 0; index < nodes.size(); index++) {
			var node = nodes.get(index);
			var data = node.writeToNBT(new CompoundTag(),this);
			if (node instanceof NodeFunction) data.put("SS",subSystems.get(node).writeToNBT(new CompoundTag()));
			serialized.put("n"+index,data);
		}
		tag.put("N",serialized);
		var variables = new CompoundTag();
		vars.forEach((name,value) -> variables.put(name,value.writeToNBT()));
		tag.put("V",variables);
		return tag;
	}

	public void readFromNBT(CompoundTag tag) { readFromNBT(tag,new PanelReadBudget()); }

	public void readFromNBT(CompoundTag tag,PanelReadBudget budget) { readFromNBT(tag,0,budget); }

	private void readFromNBT(CompoundTag tag,int depth,PanelReadBudget budget) {
		requireDetachedDefinition();
		if (stateLedger != null)
			throw new IllegalStateException("Cannot load persisted data into an attached graph");
		// Each nested body is read at depth+1, so at most 33 levels load, counting the top graph
		// at depth 0.
		if (depth > 32) throw new PanelFormatException("Function nesting exceeds 32");
		// Detaching from the old nodes clears the owner field, so it is put back to let addNode
		// bind the new nodes to the same owner.
		var owner = savedOwner;
		bindOwner(null);
		savedOwner = owner;
		graphNodes.clear();
		outputOperations.clear();
		functionBodies.clear();
		vars.clear();
		pendingEdges.clear();
		evaluation.markGraphDirty();
		var serialized = PanelTagRead.compound(tag,"N");
		// Node counts for this graph and all nested bodies are charged to one shared budget before
		// nodes are built.
		budget.nodes(serialized.size());
		for (int index = 0; index < serialized.size(); index++) {
			var data = PanelTagRead.compound(serialized,"n"+index);
			// The first pass creates and adds every node and loads function bodies; the second
			// reads each node's data once all nodes exist, and edges queued by connectAfterLoad
			// are connected only after both passes.
			var node = Node.nodeFromNBT(data,this);
			addNode(node);
			if (node instanceof NodeFunction) subSystems.get(node).readFromNBT(PanelTagRead.compound(data,"SS"),depth+1,budget);
		}
		for (int index = 0; index < nodes.size(); index++) {
			var node = nodes.get(index);
			// This key was already read in the first pass, so it is present.
			node.readFromNBT(serialized.getCompound("n"+index).orElseThrow(),this);
			// IC10 program source size is also charged to the budget.
			if (node instanceof NodeIC10 ic10) budget.program(ic10.program.sourceByteLength());
		}
		for (var edge : pendingEdges) PortEdits.connect(edge.target(),nodes.get(edge.source()),edge.output(),edge.line());
		pendingEdges.clear();
		compileEvaluationPlan();
		var variables = PanelTagRead.compound(tag,"V");
		var loadedVariables = Control.readDataMap(variables);
		// The total is recomputed from the header plus every loaded entry; going over the limit
		// becomes a format error pointing at the variables field.
		var loadedCost = VARIABLE_STATE_HEADER.plus(PanelWireBudget.valueEntries(loadedVariables));
		try {
			PanelStateLedger.requireIndividual(loadedCost);
		} catch (EndpointRefusalException refused) {
			throw new PanelFormatException(EditError.LIMIT_EXCEEDED,EditPath.of(EditPath.Field.VARIABLES),"Saved graph variables exceed the persisted-state budget",refused);
		}
		vars.putAll(loadedVariables);
		variableStateHeapBytes = loadedCost.heapBytes();
		variableStateWireBytes = loadedCost.wireBytes();
	}
}
