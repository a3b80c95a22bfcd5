/*
 * Builds a receive-mode node graph for one event. Each call creates a node, wires its inputs to
 * outputs returned by earlier calls and returns the new node's output. Every node gets a layer one
 * greater than the deepest input it reads, while variable getters and the event input sit at layer
 * 0, so layers follow the flow of data. build() places nodes in columns by layer, stacks them
 * within each column, compiles the evaluation plan and closes the builder, after which any further
 * node addition throws.
 */
package com.cytavo.control;

import com.cytavo.control.nodes.Node;
import com.cytavo.control.nodes.NodeBoolean;
import com.cytavo.control.nodes.NodeBuffer;
import com.cytavo.control.nodes.NodeConditional;
import com.cytavo.control.nodes.NodeGetVar;
import com.cytavo.control.nodes.NodeInput;
import com.cytavo.control.nodes.NodeMath;
import com.cytavo.control.nodes.NodeSetVar;
import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueBoolean;
import com.cytavo.control.types.DataValueFloat;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** Assigns deterministic default layout and evaluation layers while constructing the receive graph. */
public final class ControlGraphBuilder {
	/**
	 * Spacing used both as the outer margin and as the gap between columns and between stacked
	 * nodes.
	 */
	private static final float GAP = 16;

	private final Control control;
	private final NodeSystem graph;
	/**
	 * Keyed by node identity, so every node object has its own layer even if nodes compare equal.
	 * Only ports created through this builder have an entry here.
	 */
	private final Map<Node, Integer> layers = new IdentityHashMap<>();
	/**
	 * Caches one getter output per variable name, with booleans and numbers kept in separate maps.
	 * Repeated requests for the same name share a single node.
	 */
	private final Map<String, OutputPort<DataValueBoolean>> booleanVariables = new LinkedHashMap<>();
	private final Map<String, OutputPort<DataValueFloat>> numberVariables = new LinkedHashMap<>();
	private NodeInput eventInput;
	private boolean built;

	public ControlGraphBuilder(Control control, String event) {
		this.control = control;
		graph = new NodeSystem(control, NodeSystem.GraphMode.RECEIVE, event);
	}

	/**
	 * A second call with the same key name returns the cached port without adding a node.
	 */
	public OutputPort<DataValueBoolean> variable(ValueKey<DataValueBoolean> key) {
		requireOpen();
		var existing = booleanVariables.get(key.name());
		if (existing != null) return existing;

		var getter = new NodeGetVar(0, 0, control);
		var output = getter.bindVariable(key, false);
		add(getter, 0);
		booleanVariables.put(key.name(), output);
		return output;
	}

	public OutputPort<DataValueFloat> number(ValueKey<DataValueFloat> key) {
		requireOpen();
		var existing = numberVariables.get(key.name());
		if (existing != null) return existing;

		var getter = new NodeGetVar(0, 0, control);
		var output = getter.bindVariable(key, false);
		add(getter, 0);
		numberVariables.put(key.name(), output);
		return output;
	}

	/**
	 * The condition drives the enable port, whenTrue becomes the default of the input port and
	 * whenFalse becomes the default of the otherwise port. Its layer comes from the condition
	 * alone; for example, a condition from event() at layer 0 puts this node at layer 1.
	 */
	public OutputPort<DataValueFloat> chooseNumber(
		OutputPort<DataValueBoolean> condition,
		float whenTrue,
		float whenFalse
	) {
		var choice = new NodeConditional(0, 0);
		var binding = choice.bindValue(ValueType.NUMBER, new DataValueFloat(0));
		add(choice, layer(condition) + 1);
		binding.enable().connect(condition);
		binding.input().setDefault(new DataValueFloat(whenTrue));
		binding.otherwise().setDefault(new DataValueFloat(whenFalse));
		return binding.output();
	}

	/**
	 * The first two operands are wired to current and delta, and the last two carry the fixed
	 * minimum and maximum. For example, a current from number() at layer 0 and a delta from
	 * chooseNumber at layer 1 place this node at max(0, 1) + 1 = 2.
	 */
	public OutputPort<DataValueFloat> addClamp(
		OutputPort<DataValueFloat> current,
		OutputPort<DataValueFloat> delta,
		float minimum,
		float maximum
	) {
		var update = new NodeMath(0, 0).setData(NodeMath.Operation.ADD_CLAMP);
		add(update, Math.max(layer(current), layer(delta)) + 1);
		update.operand(0).connect(current);
		update.operand(1).connect(delta);
		update.operand(2).setDefault(new DataValueFloat(minimum));
		update.operand(3).setDefault(new DataValueFloat(maximum));
		return update.result();
	}

	/**
	 * The event input node is created on the first call only, with the graph's event fields as its
	 * schema. Every later call reads its output from that same node.
	 */
	public OutputPort<DataValueBoolean> event(ValueKey<DataValueBoolean> key) {
		requireOpen();
		if (eventInput == null) {
			eventInput = new NodeInput(0, 0, "Event Data").setSchema(graph.eventFields());
			add(eventInput, 0);
		}
		return eventInput.output(key);
	}

	/**
	 * The NOT node sits one layer after its operand.
	 */
	public OutputPort<DataValueBoolean> not(OutputPort<DataValueBoolean> value) {
		var invert = new NodeBoolean(0, 0).setData(NodeBoolean.BoolOperation.NOT);
		add(invert, layer(value) + 1);
		invert.operand(0).connect(value);
		return invert.result();
	}

	public OutputPort<DataValueBoolean> and(OutputPort<DataValueBoolean> first, OutputPort<DataValueBoolean> second) {
		return binary(NodeBoolean.BoolOperation.AND, first, second);
	}

	public OutputPort<DataValueBoolean> or(OutputPort<DataValueBoolean> first, OutputPort<DataValueBoolean> second) {
		return binary(NodeBoolean.BoolOperation.OR, first, second);
	}

	public OutputPort<DataValueBoolean> xor(OutputPort<DataValueBoolean> first, OutputPort<DataValueBoolean> second) {
		return binary(NodeBoolean.BoolOperation.XOR, first, second);
	}

	/**
	 * Shared by and, or and xor. The node sits one layer past the deeper of its two operands.
	 */
	private OutputPort<DataValueBoolean> binary(
		NodeBoolean.BoolOperation operation,
		OutputPort<DataValueBoolean> first,
		OutputPort<DataValueBoolean> second
	) {
		var node = new NodeBoolean(0, 0).setData(operation);
		add(node, Math.max(layer(first), layer(second)) + 1);
		node.operand(0).connect(first);
		node.operand(1).connect(second);
		return node.result();
	}

	/** Adds a buffer node that delays the given boolean value. */
	public OutputPort<DataValueBoolean> buffer(OutputPort<DataValueBoolean> source, int delay) {
		// The delay is checked before any node is created, so a rejected call leaves the graph
		// unchanged. A delay of zero is accepted and is stored as a float default.
		if (delay < 0) throw new IllegalArgumentException("Negative buffer delay");
		var buffer = new NodeBuffer(0, 0);
		add(buffer, layer(source) + 1);
		buffer.booleanInput().connect(source);
		buffer.delay().setDefault(new DataValueFloat(delay));
		return buffer.booleanOutput();
	}

	/**
	 * Adds a setter one layer after the value it writes and binds it to the key with its input
	 * wired to that value.
	 */
	public <T extends DataValue> void assign(ValueKey<T> key, OutputPort<T> value) {
		var assignment = assignment(layer(value) + 1);
		assignment.bindVariable(key, false).connect(value);
	}

	/**
	 * Unlike assign, the written value is a fixed default on the setter. The guard flag and the
	 * when port, wired to the condition, tie the write to that condition.
	 */
	public <T extends DataValue> void assignWhen(ValueKey<T> key, OutputPort<DataValueBoolean> condition, T value) {
		var assignment = assignment(layer(condition) + 1);
		assignment.bindVariable(key, false).setDefault(value);
		assignment.setGuarded(true);
		assignment.when().connect(condition);
	}

	/**
	 * Every setter goes through add(), so it is rejected once the builder has been built.
	 */
	private NodeSetVar assignment(int layer) {
		var assignment = new NodeSetVar(0, 0, control);
		add(assignment, layer);
		return assignment;
	}

	/**
	 * Uses two passes. The first finds the widest extended bounding box, so all columns share one
	 * width. The second sets x to GAP + layer × (width + GAP) and stacks nodes within each layer
	 * in the order of graph.nodes. For example, with a width of 100, a layer-2 node gets x = 16 +
	 * 2 × 116 = 248. In that layer, a first node 40 high sits at y = 16 and the next one at 16 +
	 * 40 + 16 = 72.
	 */
	public NodeSystem build() {
		requireOpen();
		float columnWidth = 0;
		for (Node node : graph.nodes) {
			var bounds = node.getExtendedBoundingBox();
			// Column width comes from the extended box, while the vertical step below uses the
			// plain bounding box.
			columnWidth = Math.max(columnWidth, bounds[2] - bounds[0]);
		}

		var nextY = new HashMap<Integer, Float>();
		for (Node node : graph.nodes) {
			int layer = layers.get(node);
			float y = nextY.getOrDefault(layer, GAP);
			float[] bounds = node.getBoundingBox();
			node.setPosition(
				GAP + layer * (columnWidth + GAP),
				y
			);
			nextY.put(layer, y + bounds[3] - bounds[1] + GAP);
		}
		// The plan is compiled only after every node is in the graph, and built is set only
		// afterwards.
		graph.compileEvaluationPlan();
		built = true;
		return graph;
	}

	/**
	 * Unboxes the stored layer. A port whose node was not added here has no entry, so the unboxing
	 * throws NullPointerException.
	 */
	private int layer(OutputPort<?> output) {
		return layers.get(output.parent);
	}

	/**
	 * Every node creator passes through here, so this check closes the builder for all of them
	 * after build().
	 */
	private void add(Node node, int layer) {
		requireOpen();
		graph.addNode(node);
		layers.put(node, layer);
	}

	private void requireOpen() {
		if (built) throw new IllegalStateException("Default graph has already been built");
	}
}
