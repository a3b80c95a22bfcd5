/*
 * Copies or cuts a set of nodes from a node graph into one shared static clipboard and pastes them
 * into a graph chosen by a catalog context. Capturing keeps only the selected node definitions,
 * cuts the links that leave the selection, and records the lowest x and y as an anchor. A cut also
 * records where it came from, the original node order and the links that crossed the selection
 * boundary. Pasting rebuilds the fragment in a scratch graph, checks it against the target context
 * and the panel-wide size and depth limits, and either gives it fresh ids or restores it as a move
 * with its outside links and original order.
 */
package com.cytavo.client.gui;

import com.cytavo.control.Control;
import com.cytavo.control.EditError;
import com.cytavo.control.EditOutcome;
import com.cytavo.control.EditPath;
import com.cytavo.control.InputPort;
import com.cytavo.control.NodeConnection;
import com.cytavo.control.NodeSystem;
import com.cytavo.control.PanelEditTransaction;
import com.cytavo.control.PanelFormatException;
import com.cytavo.control.PortEdits;
import com.cytavo.control.ValueKey;
import com.cytavo.control.editor.NodeCatalog;
import com.cytavo.control.nodes.Node;
import com.cytavo.control.nodes.NodeEventBroadcast;
import com.cytavo.control.nodes.NodeFunction;
import com.cytavo.control.nodes.NodeGetVar;
import com.cytavo.control.nodes.NodeInput;
import com.cytavo.control.nodes.NodeSetVar;
import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueFormatException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import org.jspecify.annotations.Nullable;

final class NodeClipboard {
	/**
	 * The node list is copied, so later changes to the caller's list do not reach the result.
	 */
	record PasteResult(List<Node> nodes,EditOutcome outcome) {PasteResult {nodes = List.copyOf(nodes);}}
	private record Origin(UUID session,UUID control,String graph){}
	/**
	 * Port names and the default value are kept with the indices so a paste can tell whether the
	 * port at that index has changed since the cut.
	 */
	private record ExternalEdge(
		UUID target,int input,String inputName,DataValue defaultValue,
		UUID source,int output,String outputName,boolean line
	){}
	/**
	 * ids holds every node id in the fragment, including those inside function bodies; order is
	 * the top-level id order of the source graph when the cut was taken.
	 */
	private record Move(UUID session,UUID control,String graph,List<UUID> order,Set<UUID> ids,List<ExternalEdge> edges){
		Move{order = List.copyOf(order); ids = Set.copyOf(ids); edges = List.copyOf(edges);}
	}
	/**
	 * move is null for a plain copy, and for a cut once it has been pasted back as a move.
	 */
	private record Selection(PanelEditTransaction.Graph definition,float anchorX,float anchorY,@Nullable Move move){}
	private record Connection(NodeConnection<?> target,Node source,int output,boolean line){}
	/**
	 * Shared by every caller; a failed capture clears it, but an empty selection leaves it as it
	 * was.
	 */
	private static @Nullable Selection clipboard;
	private NodeClipboard() {
	}
	static EditOutcome copy(NodeSystem system,Set<Node> selected) {
		return capture(system,selected,null,null);
	}
	static EditOutcome copy(NodeCatalog.Context context,Set<Node> selected) {
		return capture(context.system(),selected,null,context);
	}
	static EditOutcome cut(NodeCatalog.Context context,Set<Node> selected,UUID session,String graph) {
		return capture(context.system(),selected,new Origin(session,context.system().parent.id(),graph),context);
	}
	/**
	 * A non-null context makes the capture fail unless the fragment decodes and passes the
	 * compatibility checks against that context.
	 */
	private static EditOutcome capture(NodeSystem system,Set<Node> selected,@Nullable Origin origin,NodeCatalog.@Nullable Context context) {
		try {
			// Maps a node's position in system.nodes to its position in the fragment, e.g.
			// selected nodes at 2 and 5 become 0 and 1.
			Map<Integer,Integer> indices = new HashMap<>();
			float minX = Float.POSITIVE_INFINITY;
			float minY = Float.POSITIVE_INFINITY;
			for (int index = 0;index<system.nodes.size();index++) {
				Node node = system.nodes.get(index);
				if (selected.contains(node)) {
					indices.put(index,indices.size());
					minX = Math.min(minX,node.posX());
					minY = Math.min(minY,node.posY());
				}
			}
			if (indices.isEmpty())
				return EditOutcome.SUCCESS;
			// The indices gathered from system.nodes are used to pick entries from this
			// definition, so the code relies on both lists having the same order.
			PanelEditTransaction.Graph all = PanelEditTransaction.captureGraphDefinition(system);
			List<PanelEditTransaction.NodeSpec> nodes = new ArrayList<>();
			for (int index = 0;index<all.nodes().size();index++) {
				if (indices.containsKey(index)) {
					PanelEditTransaction.NodeSpec node = all.nodes().get(index);
					List<PanelEditTransaction.PortSpec> inputs = new ArrayList<>();
					// Input sources are renumbered to fragment indices; links to unselected nodes
					// are cut here.
					for (PanelEditTransaction.PortSpec input : node.inputs())
						inputs.add(remap(input,indices));
					nodes.add(new PanelEditTransaction.NodeSpec(
						node.id(),node.kind(),node.x(),node.y(),node.configuration(),
						inputs,node.outputs(),node.nested()
					));
				}
			}
			PanelEditTransaction.Graph definition = new PanelEditTransaction.Graph(nodes);
			Move move = null;
			// Only a cut has an origin, so only a cut can later be pasted as a move.
			if (origin != null) {
				Set<UUID> ids = new HashSet<>();
				collectDefinitionIds(definition,ids);
				move = new Move(
					origin.session,origin.control,origin.graph,
					system.nodes.stream().map(item -> item.id()).toList(),
					ids,externalEdges(system,selected)
				);
			}
			Selection candidate = new Selection(definition,minX,minY,move);
			// The fragment is decoded against the source context, so a copy that cannot paste back
			// where it came from is refused and the old clipboard contents are kept.
			if (context != null && decode(context,candidate) == null)
				return new EditOutcome.Failure(EditError.INCOMPATIBLE_PORT,EditPath.of(EditPath.Field.NODES));
			clipboard = candidate;
			return EditOutcome.SUCCESS;
		} catch (PanelFormatException invalid) {
			clipboard = null;
			return invalid.outcome();
		} catch (DataValueFormatException invalid) {
			clipboard = null;
			return new EditOutcome.Failure(EditError.INVALID_VALUE,EditPath.of(EditPath.Field.NODES));
		}
	}
	/**
	 * Recurses into nested function bodies, so the set covers every level of the fragment.
	 */
	private static void collectDefinitionIds(PanelEditTransaction.Graph definition,Set<UUID> ids) {
		for (PanelEditTransaction.NodeSpec node : definition.nodes()) {
			ids.add(node.id());
			if (node.nested() != null)
				collectDefinitionIds(node.nested(),ids);
		}
	}
	// Edges that cross the boundary between the selection and the rest of the graph
	private static List<ExternalEdge> externalEdges(NodeSystem system,Set<Node> selected) {
		List<ExternalEdge> result = new ArrayList<>();
		for (Node target : system.nodes) {
			for (NodeConnection<?> input : target.inputs) {
				Node source = input.sourceNode();
				// Keeps only inputs with a source where exactly one end is selected, which covers
				// links both into and out of the selection.
				if (source == null || selected.contains(target)==selected.contains(source))
					continue;
				NodeConnection<?> output = source.outputs.get(input.sourceIndex());
				result.add(new ExternalEdge(
					target.id(),input.index,input.name,input.defaultValue(),
					source.id(),output.index,output.name,input.drawsLine()
				));
			}
		}
		return result;
	}
	/**
	 * For example, an input fed from index 2 output 1 becomes source 0 output 1 with its line flag
	 * kept; one fed from an unselected index becomes source -1, output -1 and no line.
	 */
	private static PanelEditTransaction.PortSpec remap(PanelEditTransaction.PortSpec port,Map<Integer,Integer> indices) {
		Integer source = indices.get(port.source());
		return new PanelEditTransaction.PortSpec(
			port.name(),port.index(),port.input(),port.type(),port.value(),
			source==null?-1:source,source==null?-1:port.output(),source!=null&&port.line()
		);
	}
	/**
	 * Builds a fresh graph under the context's control, in send or receive mode for its event, so
	 * the clipboard definition is never shared with a live graph.
	 */
	private static @Nullable NodeSystem decode(NodeCatalog.Context context,Selection selection) {
		NodeSystem copied = new NodeSystem(
			context.system().parent,
			context.sendGraph() ? NodeSystem.GraphMode.SEND : NodeSystem.GraphMode.RECEIVE,
			context.event().name
		);
		try {
			PanelEditTransaction.materializeGraphDefinition(copied,selection.definition);
			return compatible(copied,context) ? copied : null;
		} catch (PanelFormatException | DataValueFormatException invalid) {
			return null;
		}
	}
	/**
	 * True only when something is stored and it would decode and pass the checks in this context.
	 */
	static boolean available(NodeCatalog.Context context) {
		Selection selection = clipboard;
		return selection != null && decode(context,selection) != null;
	}
	/**
	 * Every node must be available in the context, and each check below rejects the whole fragment
	 * on the first mismatch.
	 */
	private static boolean compatible(NodeSystem system,NodeCatalog.Context context) {
		Map<String,ValueKey<?>> eventFields = new LinkedHashMap<>();
		for (ValueKey<?> field : context.system().eventFields())
			eventFields.put(field.name(),field);
		for (Node node : system.nodes) {
			if (!NodeCatalog.get(node.type()).available(context))
				return false;
			// An Event Data node fits only if each output names an event field whose type and the
			// output's type accept each other.
			if (node instanceof NodeInput input && input.name().equals("Event Data")) {
				for (NodeConnection<?> output : input.outputs) {
					ValueKey<?> field = eventFields.get(output.name);
					if (field == null || !field.type().accepts(output.valueType) || !output.valueType.accepts(field.type()))
						return false;
				}
			}
			if (node instanceof NodeGetVar variable && !variableCompatible(
				context,variable.global(),variable.variableName(),variable.outputs)
			)
				return false;
			if (node instanceof NodeSetVar setVariable && !variableCompatible(
				context,setVariable.global(),setVariable.variableName(),setVariable.inputs)
			)
				return false;
			if (node instanceof NodeEventBroadcast broadcast && context.broadcastableEvents().stream().noneMatch(event -> event.name.equals(broadcast.eventName())))
				return false;
			// Function bodies are checked recursively with the same rules.
			if (node instanceof NodeFunction && !compatible(system.subSystems.get(node),context))
				return false;
		}
		return true;
	}
	/**
	 * An empty variable name passes; otherwise the variable must exist in global or control scope
	 * and its value must be accepted by the first port.
	 */
	private static boolean variableCompatible(NodeCatalog.Context context,boolean global,String name,List<? extends NodeConnection<?>> ports) {
		if (name.isEmpty())
			return true;
		DataValue value = (global ? context.system().parent.panel.globalVars : context.system().parent.vars).get(name);
		return value != null && !ports.isEmpty() && ports.getFirst().valueType.accepts(value);
	}
	/**
	 * The predicate never owns a session, so this form always pastes a copy with fresh ids.
	 */
	static List<Node> paste(NodeCatalog.Context context,float x,float y) {
		return pasteScoped(context,"",uuid -> false,x,y).nodes();
	}
	static PasteResult pasteScoped(NodeCatalog.Context context,String graph,Predicate<UUID> ownsPendingMove,float x,float y) {
		// The shared field is read once so the whole paste works from one snapshot.
		Selection selection = clipboard;
		if (selection == null)
			return new PasteResult(List.of(),EditOutcome.SUCCESS);
		NodeSystem copied = decode(context,selection);
		if (copied == null)
			return failed(EditError.INCOMPATIBLE_PORT);
		try {
			// Walks every send and receive graph of every control in the panel to count nodes,
			// collect ids and record depths; a duplicate id, a graph reached twice or an overrun
			// throws and the paste returns that outcome.
			DraftNodes draft = new DraftNodes();
			for (Control owner : context.system().parent.panel.controls) {
				for (NodeSystem system : owner.sendNodeMap.values())
					draft.visit(system,0);
				for (NodeSystem system : owner.receiveNodeMap.values())
					draft.visit(system,0);
			}
			// Makes sure the target graph has a recorded depth even if no control map reaches it.
			if (!draft.graphs.contains(context.system()))
				draft.visit(context.system(),0);
			Set<UUID> fragmentIds = new HashSet<>();
			collectDefinitionIds(selection.definition,fragmentIds);
			// Limits are 4096 nodes across the panel and 32 levels of nesting, e.g. a target at
			// depth 31 refuses a fragment holding one nested function (31+1 is allowed, 31+2 is
			// not).
			if (
				draft.count+fragmentIds.size()>4096
				|| draft.depths.get(context.system())+definitionDepth(selection.definition)>32
			)
				return failed(EditError.LIMIT_EXCEEDED);
			Move pending = selection.move;
			// A cut is pasted as a move (keeping ids and outside links) only back into its own graph
			boolean move = pending != null
				&& ownsPendingMove.test(pending.session)
				&& pending.control.equals(context.system().parent.id())
				&& pending.graph.equals(graph)
				&& ownsGraph(context,context.system().parent.id(),graph)
				&& Collections.disjoint(draft.ids,pending.ids);
			// Outside a move the fragment gets new ids, so repeated pastes never clash with ids
			// already in the panel.
			if (!move)
				copied.regenerateIds();
			// Shifts every node by the same amount so the anchor lands on the paste point, e.g.
			// anchor (100,40) pasted at (300,50) moves a node from (120,60) to (320,70).
			float dx = x-selection.anchorX;
			float dy = y-selection.anchorY;
			List<Node> result = new ArrayList<>(copied.nodes);
			for (Node node : result)
				node.setPosition(node.posX()+dx,node.posY()+dy);
			// The existing order is taken before the new nodes are added, since moveOrder needs
			// only the surviving nodes.
			List<Node> before = List.copyOf(context.system().nodes);
			// Links and order are worked out before anything is added, so an incompatible incoming
			// link throws while the graph is still untouched.
			List<Connection> connections = move ? moveConnections(context.system(),result,pending) : List.of();
			List<Node> restoredOrder = move ? moveOrder(before,result,pending.order) : List.of();
			for (Node node : result) {
				context.system().addNode(node);
				if (node instanceof NodeFunction function)
					context.system().replaceFunctionBody(function,copied.subSystems.get(node));
			}
			// Runs after all nodes are added so both ends of every restored link are present.
			for (Connection connection : connections) {
				PortEdits.connect(
					connection.target,connection.source,
					connection.output,connection.line
				);
			}
			if (move)
				context.system().reorderNodes(restoredOrder);
			context.system().compileEvaluationPlan();
			// Dropping the move data makes any later paste of the same cut a plain copy with fresh
			// ids.
			if (move)
				clipboard = new Selection(selection.definition,selection.anchorX,selection.anchorY,null);
			return new PasteResult(result,EditOutcome.SUCCESS);
		} catch (PanelFormatException invalid) {
			return new PasteResult(List.of(),invalid.outcome());
		} catch (DataValueFormatException invalid) {
			return failed(EditError.INVALID_VALUE);
		}
	}
	private static PasteResult failed(EditError error) {
		return new PasteResult(List.of(),new EditOutcome.Failure(error,EditPath.of(EditPath.Field.NODES)));
	}
	/**
	 * Collected across the whole panel; ids is also used to check that a cut's nodes are no longer
	 * present before pasting them as a move.
	 */
	private static final class DraftNodes {
		final Set<NodeSystem> graphs = Collections.newSetFromMap(new IdentityHashMap<>());
		final Set<UUID> ids = new HashSet<>();
		final Map<NodeSystem,Integer> depths = new IdentityHashMap<>();
		int count;
		void visit(NodeSystem graph,int depth) {
			// The identity set rejects a graph reached a second time, such as one body shared by
			// two function nodes.
			if (depth > 32 || !graphs.add(graph))
				throw new PanelFormatException(EditError.INVALID_GRAPH,EditPath.of(EditPath.Field.NODES),"graph");
			depths.put(graph,depth);
			for (Node node : graph.nodes) {
				if (!ids.add(node.id()))
					throw new PanelFormatException(EditError.INVALID_IDENTITY,EditPath.of(EditPath.Field.NODES),node.id().toString());
				// The count also throws mid-walk once the panel itself exceeds 4096 nodes.
				if (++count>4096)
					throw new PanelFormatException(EditError.LIMIT_EXCEEDED,EditPath.of(EditPath.Field.NODES),Integer.toString(count));
				if (node instanceof NodeFunction)
					visit(graph.subSystems.get(node),depth+1);
			}
		}
	}
	/**
	 * A flat fragment has depth 0; a function holding another function gives 2.
	 */
	private static int definitionDepth(PanelEditTransaction.Graph definition) {
		int depth = 0;
		for (PanelEditTransaction.NodeSpec node : definition.nodes())
			if (node.nested() != null)
				depth = Math.max(depth,1+definitionDepth(node.nested()));
		return depth;
	}
	// Resolves a "send/<event>/<function id>/..." path and checks it leads to the context's graph
	private static boolean ownsGraph(NodeCatalog.Context context,UUID control,String graphPath) {
		Control owner = context.system().parent;
		// The control must match the recorded id and still be in its panel, compared by identity.
		if (!owner.id().equals(control) || owner.panel.controls.stream().noneMatch(candidate -> candidate==owner))
			return false;
		// For example, the path send/Click/<function id> names the body of that function node in
		// the Click send graph.
		String prefix = (context.sendGraph() ? "send" : "receive")+"/"+context.event().name;
		NodeSystem graph = (context.sendGraph() ? owner.sendNodeMap : owner.receiveNodeMap).get(context.event().name);
		if (graphPath.equals(prefix))
			return graph==context.system();
		if (!graphPath.startsWith(prefix+"/"))
			return false;
		// Each segment must be the id of a function node in the current graph; the walk then goes
		// down into that node's body.
		for (String segment : graphPath.substring(prefix.length()+1).split("/")) {
			if (graph == null)
				return false;
			Node function = null;
			for (Node node : graph.nodes) {
				if (node instanceof NodeFunction && node.id().toString().equals(segment)) {
					function = node;
					break;
				}
			}
			if (function == null)
				return false;
			graph = graph.subSystems.get(function);
		}
		return graph==context.system();
	}
	/**
	 * A moved node's id wins over any node with the same id already in the destination.
	 */
	private static List<Connection> moveConnections(NodeSystem destination,List<Node> moved,Move move) {
		Map<UUID,Node> selected = new HashMap<>();
		for (Node node : moved)
			selected.put(node.id(),node);
		Map<UUID,Node> all = new HashMap<>();
		for (Node node : destination.nodes)
			all.put(node.id(),node);
		all.putAll(selected);
		List<Connection> result = new ArrayList<>();
		for (ExternalEdge edge : move.edges) {
			Node target = all.get(edge.target);
			Node source = all.get(edge.source);
			if (target == null || source == null)
				continue;
			// Incoming means the link runs from outside into a moved node; otherwise it runs from
			// a moved node to an outside input.
			boolean incoming = selected.containsKey(edge.target);
			if (edge.input<0||edge.input>=target.inputs.size())
				continue;
			NodeConnection<?> declared = target.inputs.get(edge.input);
			InputPort<?> input = (InputPort<?>) declared;
			// An outside input is restored only if it is still free and its default value has not
			// changed since the cut; otherwise the link is dropped.
			if (!input.name.equals(edge.inputName)
				|| (!incoming && (input.sourceNode()!=null || !input.defaultValue().equals(edge.defaultValue))))
				continue;
			// A changed or incompatible source output drops an outgoing link but aborts the paste
			// for an incoming one.
			if (edge.output<0||edge.output>=source.outputs.size()||!source.outputs.get(edge.output).name.equals(edge.outputName)||!input.accepts(source.outputs.get(edge.output).valueType)) {
				if (incoming)
					throw new PanelFormatException(
						EditError.INCOMPATIBLE_PORT,
						EditPath.of(EditPath.Field.NODES).entry(target.id().toString()).member(EditPath.Field.INPUTS).element(input.index),
						input.name
					);
				continue;
			}
			result.add(new Connection(input,source,edge.output,edge.line));
		}
		return result;
	}
	// Places moved nodes back next to the surviving nodes they neighboured in the original order
	private static List<Node> moveOrder(List<Node> existing,List<Node> moved,List<UUID> originalOrder) {
		Map<UUID,Node> survivors = new HashMap<>();
		for (Node node : existing)
			survivors.put(node.id(),node);
		Map<UUID,Node> selected = new HashMap<>();
		for (Node node : moved)
			selected.put(node.id(),node);
		Map<UUID,Node> successor = new HashMap<>();
		Node next = null;
		// Going backwards, each moved id records the nearest surviving node that followed it in
		// the original order.
		for (int index = originalOrder.size()-1;index>=0;index--) {
			UUID id = originalOrder.get(index);
			if (survivors.containsKey(id))
				next = survivors.get(id);
			else if (selected.containsKey(id) && next != null)
				successor.put(id,next);
		}
		Map<Node,List<Node>> before = new IdentityHashMap<>();
		Map<Node,List<Node>> after = new IdentityHashMap<>();
		List<Node> leading = new ArrayList<>();
		Node previous = null;
		// Going forwards, a moved node goes before its recorded successor, otherwise after the
		// last survivor seen, otherwise at the front; e.g. [A,X,B,Y] with X and Y moved gives
		// A,X,B,Y again.
		for (UUID id : originalOrder) {
			if (survivors.containsKey(id))
				previous = survivors.get(id);
			Node node = selected.get(id);
			if (node == null)
				continue;
			Node anchor = successor.get(id);
			if (anchor != null)
				before.computeIfAbsent(anchor,key -> new ArrayList<>()).add(node);
			else if (previous != null)
				after.computeIfAbsent(previous,key -> new ArrayList<>()).add(node);
			else
				leading.add(node);
		}
		// Survivors keep their current relative order, and moved nodes are slotted around them.
		List<Node> result = new ArrayList<>(existing.size()+moved.size());
		result.addAll(leading);
		for (Node node : existing) {
			result.addAll(before.getOrDefault(node,List.of()));
			result.add(node);
			result.addAll(after.getOrDefault(node,List.of()));
		}
		return result;
	}
}
