/*
 * Rejects control panels whose geometry, layout, controls, variable bindings or node graphs break
 * structural rules, by throwing a PanelFormatException that carries an EditError and an EditPath.
 * validate runs the geometry and layout checks first, then walks each control's send and receive
 * graphs, recursing into function bodies. One State is shared across the whole panel, holding
 * every UUID seen and a running node count. The requireVariableChange methods are a separate
 * entry: on a definition-bound panel, they check that Get and Set variable nodes naming a removed
 * or retyped variable still find a value of exactly their port type.
 */
package com.cytavo.control;

import com.cytavo.control.nodes.Node;
import com.cytavo.control.nodes.NodeFunction;
import com.cytavo.control.nodes.NodeGetVar;
import com.cytavo.control.nodes.NodeSetVar;
import com.cytavo.control.types.DataValue;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.jspecify.annotations.Nullable;

/// Structural and semantic validation of control panels, their controls and node graphs.
public final class PanelEditValidation {
	private PanelEditValidation() {}

	public static void validateGeometryAndLayout(ControlPanel panel) {
		// Each offset must lie in [0, 1], the height in [0, 1] and the angle within ±45°, about
		// 0.785 rad. Opposite offsets must sum below 1, so aOffset 0.6 with cOffset 0.4 is
		// rejected because it leaves no width.
		if (!Float.isFinite(panel.height()) || !Float.isFinite(panel.angle()) || !offset(panel.aOffset())
			|| !offset(panel.bOffset()) || !offset(panel.cOffset()) || !offset(panel.dOffset())
			|| panel.height() < 0 || panel.height() > 1 || Math.abs(panel.angle()) > (float)Math.toRadians(45)
			|| panel.aOffset() + panel.cOffset() >= 1 || panel.bOffset() + panel.dOffset() >= 1)
			throw new PanelFormatException(
				EditError.INVALID_GEOMETRY, EditPath.of(EditPath.Field.GEOMETRY),
				"Invalid control panel geometry");
		// These are the slope heights at the two ends of the usable span, from aOffset to 1 -
		// cOffset. A small tolerance of -0.01 below the block floor is allowed.
		float z0 = ControlPanel.getSlopeHeightFromZ(panel.aOffset(), panel.height(), -panel.angle());
		float z1 = ControlPanel.getSlopeHeightFromZ(1 - panel.cOffset(), panel.height(), -panel.angle());
		if (Math.min(z0, z1) < -0.01 || Math.max(z0, z1) > 1)
			throw new PanelFormatException(
				EditError.INVALID_GEOMETRY, EditPath.of(EditPath.Field.GEOMETRY),
				"Panel slope leaves its block");
		if (panel.controls.size() > 256) throw limit(EditPath.Field.CONTROLS);
		PanelLayout.validate(panel);
	}

	public static void validate(ControlPanel panel) {
		validateGeometryAndLayout(panel);
		if (panel.globalVars.size() > 4096) throw limit(EditPath.Field.VARIABLES);
		// Controls and nodes share one UUID set, so a node that reuses a control's id counts as a
		// duplicate.
		State state = new State();
		for (Control control : panel.controls) {
			if (!state.ids.add(control.id()) || !Float.isFinite(control.posX()) || !Float.isFinite(control.posY()))
				throw invalid("Invalid or duplicate panel control " + control.id());
			if (control.taggedLinks.size() > 256 || control.vars.size() > 4096)
				throw limit(control.taggedLinks.size() > 256 ? EditPath.Field.LINKS : EditPath.Field.VARIABLES);
			// Every name in customVarNames needs a value in vars.
			if (!control.vars.keySet().containsAll(control.customVarNames))
				throw invalid("Custom variable has no value");
			// Each event key must be registered. Each graph starts at depth 0, but the node count
			// keeps adding up across all controls.
			for (var send : control.sendNodeMap.entrySet()) {
				registeredEvent(send.getKey());
				graph(send.getValue(), 0, state);
			}
			for (var receive : control.receiveNodeMap.entrySet()) {
				registeredEvent(receive.getKey());
				graph(receive.getValue(), 0, state);
			}
		}
		// The runtime budget is checked last, once the structure is known to be well formed.
		panel.validateRuntimeBudget();
	}

	private static void graph(NodeSystem graph, int depth, State state) {
		// Depths 0 through 32 are allowed, so function bodies can nest 32 levels below a top
		// graph.
		if (depth > 32) throw limit(EditPath.Field.NODES);
		state.nodes += graph.nodes.size();
		if (state.nodes > 4096) throw limit(EditPath.Field.NODES);
		// Only this graph's own nodes count as local, so a connection from a function body to a
		// node in its caller fails in validateConnection.
		Set<Node> local = new HashSet<>(graph.nodes);
		for (Node node : graph.nodes) {
			if (!state.ids.add(node.id()) || !Float.isFinite(node.posX()) || !Float.isFinite(node.posY())
				|| node.inputs.size() > 128 || node.outputs.size() > 128)
				throw invalid("Invalid or duplicate panel node " + node.id());
			validateEditorBounds(node);
			validateVariableReference(node, graph.parent);
			for (NodeConnection<?> declared : node.inputs)
				validateConnection((InputPort<?>)declared, local);
			// Each NodeFunction must own a body and no other node may own one. The check after the
			// loop rejects bodies keyed by nodes that are not in this graph.
			if (node instanceof NodeFunction) {
				if (!graph.subSystems.containsKey(node))
					throw invalid("Function has no body");
				graph(graph.subSystems.get(node), depth + 1, state);
			} else if (graph.subSystems.containsKey(node))
				throw invalid("Only functions own graph bodies");
		}
		if (!local.containsAll(graph.subSystems.keySet()))
			throw invalid("Orphan function graph");
	}

	/**
	 * A null control means the entries are global variables. An old entry whose replacement still
	 * accepts the old value's type is skipped; a missing or retyped one has its references
	 * checked.
	 */
	static void requireVariableChanges(
		ControlPanel panel,
		@Nullable Control control,
		Map<String, DataValue> old,
		Map<String, DataValue> replacement
	) {
		if (!panel.definitionBound()) return;
		for (Map.Entry<String, DataValue> entry : old.entrySet()) {
			DataValue value = replacement.get(entry.getKey());
			if (value == null || !ValueType.of(entry.getValue()).accepts(value))
				requireVariableChange(panel, control, entry.getKey(), value);
		}
	}

	static void requireVariableChange(ControlPanel panel, @Nullable Control control, String name, @Nullable DataValue replacement) {
		if (!panel.definitionBound()) return;
		// With a control, only that control's local references are checked, and nothing is checked
		// if the control is not on the panel. Without one, every control's global references are
		// checked.
		if (control != null) {
			if (panel.controls.contains(control))
				requireVariableChange(control, false, name, replacement);
			return;
		}
		for (Control candidate : panel.controls)
			requireVariableChange(candidate, true, name, replacement);
	}

	private static void requireVariableChange(Control control, boolean global, String name, @Nullable DataValue replacement) {
		for (NodeSystem graph : control.sendNodeMap.values())
			requireVariableChange(graph, global, name, replacement);
		for (NodeSystem graph : control.receiveNodeMap.values())
			requireVariableChange(graph, global, name, replacement);
	}

	private static void requireVariableChange(NodeSystem graph, boolean global, String name, @Nullable DataValue replacement) {
		for (Node node : graph.nodes) {
			// A Get node is checked against its first output's type and a Set node against its
			// first input's type. Nested function bodies are searched the same way.
			if (node instanceof NodeGetVar get && get.global() == global && get.variableName().equals(name))
				requireReferenceValue(node, name, get.outputs.getFirst().valueType, replacement);
			else if (node instanceof NodeSetVar set && set.global() == global && set.variableName().equals(name))
				requireReferenceValue(node, name, set.inputs.getFirst().valueType, replacement);
		}
		for (NodeSystem nested : graph.subSystems.values())
			requireVariableChange(nested, global, name, replacement);
	}

	private static void validateVariableReference(Node node, Control control) {
		// Nodes with an empty variable name are skipped. The declared value comes from the panel's
		// globals or the control's own vars.
		if (node instanceof NodeGetVar get && !get.variableName().isEmpty())
			requireReferenceValue(node, get.variableName(), get.outputs.getFirst().valueType, (get.global() ? control.panel.globalVars : control.vars).get(get.variableName()));
		else if (node instanceof NodeSetVar set && !set.variableName().isEmpty())
			requireReferenceValue(node, set.variableName(), set.inputs.getFirst().valueType, (set.global() ? control.panel.globalVars : control.vars).get(set.variableName()));
	}

	private static void requireReferenceValue(Node node, String name, ValueType<?> expected, @Nullable DataValue replacement) {
		// accepts is checked in both directions, so the types must match each other. A null value
		// means the declaration is missing, which also fails.
		if (replacement == null || !expected.accepts(ValueType.of(replacement)) || !ValueType.of(replacement).accepts(expected))
			throw new PanelFormatException(
				EditError.INVALID_GRAPH,
				EditPath.of(EditPath.Field.NODES).entry(node.id().toString())
					.member(EditPath.Field.VARIABLES).entry(name),
				"A typed graph requires this variable declaration: " + name);
	}
	static void validateEditorBounds(Node node) {
		float[] bounds = node.getBoundingBox();
		// Entries 0 and 1 must be strictly below entries 2 and 3, so a zero-width or zero-height
		// rectangle fails.
		if (!Float.isFinite(bounds[0]) || !Float.isFinite(bounds[1]) || !Float.isFinite(bounds[2]) || !Float.isFinite(bounds[3])
			|| bounds[0] >= bounds[2] || bounds[1] >= bounds[3])
			throw new PanelFormatException(
				EditError.INVALID_GRAPH,
				EditPath.of(EditPath.Field.NODES).entry(node.id().toString()),
				"Node editor rectangle has no finite positive area");
	}

	static void validateConnection(InputPort<?> input, Set<Node> local) {
		OutputPort<?> source = input.sourcePort();
		// An input with no source is always valid.
		if (source == null) return;
		EditPath path = EditPath.of(EditPath.Field.NODES).entry(input.parent.id().toString())
			.member(EditPath.Field.INPUTS).element(input.index);
		// The source must be a node in this graph, and the output at its index must be this same
		// port object. A port dropped from its node's output list therefore fails even if another
		// port now sits at its index.
		if (!local.contains(source.parent) || source.index < 0 || source.index >= source.parent.outputs.size()
			|| source.parent.outputs.get(source.index) != source)
			throw new PanelFormatException(EditError.INVALID_GRAPH, path, "Connection leaves its graph or refers to a retired output");
		if (!input.accepts(source.valueType))
			throw new PanelFormatException(EditError.INCOMPATIBLE_PORT, path, "Input does not accept source port type");
	}

	private static boolean offset(float value) {
		return Float.isFinite(value) && value >= 0 && value <= 1;
	}

	private static void registeredEvent(String id) {
		try {
			ControlEvent.getRegisteredEvent(id);
		} catch (IllegalArgumentException old) {
			throw new PanelFormatException("Unknown panel event " + id, old);
		}
	}

	private static PanelFormatException invalid(String message) {
		return new PanelFormatException(
			EditError.INVALID_GRAPH, EditPath.of(EditPath.Field.NODES), message);
	}

	private static PanelFormatException limit(EditPath.Field field) {
		return new PanelFormatException(
			EditError.LIMIT_EXCEEDED, EditPath.of(field), "Panel resource limit exceeded");
	}

	/**
	 * Accumulates across every graph of one validate call: all control and node ids, and the total
	 * node count checked against 4096.
	 */
	private static final class State {
		private final Set<UUID> ids = new HashSet<>();
		private int nodes;
	}
}
