/*
 * Compiles the node graph owned by a Control into an indexed plan and runs the per-event
 * bookkeeping for evaluating it. Compiling finds cycles and marks output ports on a cycle that
 * declare feedback. Requests nest through beginRequest and endRequest. When the outermost request
 * ends, nodes queued by demand have their feedback state advanced in queue order, and failures are
 * folded into one exception. Events can nest through pushEvent and popEvent, which save and
 * restore the enclosing event's state; the plan is rebuilt lazily after markGraphDirty.
 */
package com.cytavo.control;

import com.cytavo.control.nodes.Node;

import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.UUID;

public final class EvaluationContext {
	/**
	 * Holds everything startEvent overwrites, so popEvent can put the enclosing event back; node
	 * states come from captureEvaluation, and the arrays are cloned so the nested event cannot
	 * change them.
	 */
	public static final class EventFrame {
		private final Node.EvaluationState[] nodes;
		private final boolean[] scheduled;
		private final int[] pending;
		private final int pendingHead;
		private final int pendingTail;
		private final int requests;
		private final int depth;
		private final boolean draining;
		private final long queryRevision;

		private EventFrame(EvaluationContext context) {
			nodes = new Node.EvaluationState[context.planNodes.length];
			for (int i = 0; i < nodes.length; i++) nodes[i] = context.planNodes[i].captureEvaluation();
			scheduled = context.scheduled.clone();
			pending = context.pending.clone();
			pendingHead = context.pendingHead;
			pendingTail = context.pendingTail;
			requests = context.requests;
			depth = context.depth;
			draining = context.draining;
			queryRevision = context.queryRevision;
		}
	}
	private final Control owner;
	private final List<Node> graph;
	private final IdentityHashMap<Node,Integer> indices = new IdentityHashMap<>();
	private Node[] planNodes = new Node[0];
	private boolean[] scheduled = new boolean[0];
	/**
	 * Queue of plan indices; slots pendingHead up to pendingTail-1 are still unprocessed, and
	 * because scheduled admits each node once per event, the plan size is enough room.
	 */
	private int[] pending = new int[0];
	private int pendingHead;
	private int pendingTail;
	private int requests;
	private int depth;
	private int activeEvents;
	private boolean draining;
	private boolean dirty = true;
	private boolean eventReady;
	private long queryRevision;

	public EvaluationContext(Control owner, List<Node> graph) {
		this.owner = owner;
		this.graph = graph;
	}

	public void requireDetachedDefinition() { owner.requireDetachedDefinition(); }
	public long localRevision() { return owner.variableRevision(); }
	public long globalRevision() { return owner.panel.variableRevision(); }
	public long queryRevision() { return queryRevision; }
	public void beginQuery() { queryRevision++; }

	public void markGraphDirty() { dirty = true; }

	public void compilePlan() { compileIfDirty(); }

	public void beginEvent() {
		compileIfDirty();
		startEvent();
	}

	/*
		A nested event captures the enclosing event's evaluation state in a frame,
		which popEvent restores afterwards.
	 */
	public EventFrame pushEvent() {
		compileIfDirty();
		// The outermost event has nothing to save, so it gets a null frame and popEvent only
		// decrements the counter.
		EventFrame snapshot = activeEvents == 0 ? null : new EventFrame(this);
		activeEvents++;
		startEvent();
		return snapshot;
	}

	public void popEvent(EventFrame snapshot) {
		activeEvents--;
		if (snapshot == null) return;
		for (Node.EvaluationState state : snapshot.nodes) state.restore();
		scheduled = snapshot.scheduled;
		pending = snapshot.pending;
		pendingHead = snapshot.pendingHead;
		pendingTail = snapshot.pendingTail;
		requests = snapshot.requests;
		depth = snapshot.depth;
		draining = snapshot.draining;
		queryRevision = snapshot.queryRevision;
		eventReady = true;
	}

	private void startEvent() {
		pendingHead = 0;
		pendingTail = 0;
		requests = 0;
		depth = 0;
		draining = false;
		Arrays.fill(scheduled,false);
		for (Node node : planNodes) node.resetEvaluation();
		for (Node node : planNodes) {
			for (var output : node.outputs) ((OutputPort<?>)output).beginEvent();
		}
		eventReady = true;
	}

	public void beginRequest() {
		// A dirty graph gets a new plan and a fresh event; otherwise an event starts only if none
		// is ready, so nested requests share one event.
		if (dirty) {
			compileIfDirty();
			startEvent();
		} else if (!eventReady) startEvent();
		requests++;
	}
	public void endRequest(boolean completed,GraphEvaluationException primary) {
		// Only the last outstanding request drains, and never from inside a drain, because
		// advancing a node may open and close requests itself.
		if (--requests != 0 || draining) return;
		// An unfinished request with no error leaves the queue untouched, while a primary error
		// still drains and is never replaced by a drain failure.
		if (!completed && primary == null) return;
		var fatal = drainUpdates();
		if (fatal == null) return;
		if (primary != null) {
			if (primary != fatal) primary.addSuppressed(fatal);
			return;
		}
		throw fatal;
	}
	public void demand(Node node) {
		// The node must belong to the compiled plan; a repeat demand in the same event is ignored,
		// which keeps pendingTail within the plan size.
		int index = indices.get(node);
		if (scheduled[index]) return;
		scheduled[index] = true;
		pending[pendingTail++] = index;
	}
	private GraphEvaluationException drainUpdates() {
		GraphEvaluationException fatal = null;
		draining = true;
		try {
			// advanceFeedbackState may call demand and push pendingTail further, so the loop runs
			// until nothing newly queued is left; the first failure becomes the result.
			while (pendingHead < pendingTail) {
				var target = planNodes[pending[pendingHead++]];
				try {
					target.advanceFeedbackState(this);
				} catch (GraphEvaluationException exception) {
					if (fatal == null) fatal = exception;
					else if (fatal != exception) fatal.addSuppressed(exception);
				} catch (EndpointRefusalException exception) {
					// A refusal without its own node id is charged to the node being advanced.
					GraphEvaluationException translated = new GraphEvaluationException(
						exception.nodeId() == null ? target.id() : exception.nodeId(),
						exception.code(),exception.detail());
					if (fatal == null) fatal = translated;
					else fatal.addSuppressed(translated);
				}
			}
		} finally {
			draining = false;
		}
		return fatal;
	}
	public void enter(UUID node) {
		// The check runs before the increment, so at most 128 enter calls can be open at once, and
		// the 129th throws DEPTH.
		if (depth >= 128) {
			throw new GraphEvaluationException(node,ControlProblem.DEPTH,
				Integer.toString(128));
		}
		depth++;
	}
	public void leave() { depth--; }

	private void compileIfDirty() {
		if (!dirty) return;
		planNodes = graph.toArray(Node[]::new);
		int size = planNodes.length;
		indices.clear();
		for (int i = 0; i < size; i++) indices.put(planNodes[i],i);
		// The first pass only counts edges per node to size the flat arrays; sourceIndex rejects
		// wires to nodes outside the graph or to missing outputs.
		int[] outgoing = new int[size];
		int[] incoming = new int[size];
		boolean[] self = new boolean[size];
		for (int i = 0; i < size; i++) {
			for (var cable : planNodes[i].inputs) {
				Node source = cable.sourceNode();
				if (source == null) continue;
				int sourceIndex = sourceIndex(planNodes[i],source,cable.sourceIndex());
				outgoing[i]++;
				incoming[sourceIndex]++;
				// A node wired to its own output is a one-node cycle that component size alone
				// would not reveal.
				self[i] |= sourceIndex == i;
			}
		}
		// Turns counts into row starts. For example, counts {2,0,1} give {0,2,2,3}, so node i's
		// entries run from start[i] to start[i+1]-1: start/consumers list each node's sources, and
		// incomingStart/producers list the nodes reading from it.
		int[] start = offsets(outgoing);
		int[] incomingStart = offsets(incoming);
		int[] consumers = new int[start[size]];
		int[] producers = new int[consumers.length];
		int[] next = start.clone();
		int[] producerNext = incomingStart.clone();
		for (int i = 0; i < size; i++) {
			for (var cable : planNodes[i].inputs) {
				Node source = cable.sourceNode();
				if (source == null) continue;
				int sourceIndex = indices.get(source);
				consumers[next[i]++] = sourceIndex;
				producers[producerNext[sourceIndex]++] = i;
			}
		}
		// Kosaraju's method applies here: roots are taken in decreasing finish time, and the walk
		// follows edges reversed, from a source to its readers, so each root collects one strongly
		// connected component.
		int[] order = finishOrder(start,consumers);
		int[] component = new int[size];
		Arrays.fill(component,-1);
		int[] componentSize = new int[size];
		int[] stack = new int[size];
		int components = 0;
		for (int i = size-1; i >= 0; i--) {
			int root = order[i];
			if (component[root] != -1) continue;
			int stackTop = 0;
			stack[stackTop] = root;
			component[root] = components;
			while (stackTop >= 0) {
				int node = stack[stackTop--];
				componentSize[components]++;
				for (int j = incomingStart[node]; j < incomingStart[node+1]; j++) {
					int producer = producers[j];
					if (component[producer] != -1) continue;
					component[producer] = components;
					stack[++stackTop] = producer;
				}
			}
			components++;
		}
		for (int i = 0; i < size; i++) {
			boolean cyclic = componentSize[component[i]] > 1 || self[i];
			for (var declared : planNodes[i].outputs) {
				var port = (OutputPort<?>)declared;
				port.classifyFeedback(cyclic && port.hasFeedback());
			}
		}
		scheduled = new boolean[size];
		pending = new int[size];
		dirty = false;
		// The new arrays fit the new plan, but no event has been started on it, so beginRequest
		// will run startEvent.
		eventReady = false;
	}
	private int sourceIndex(Node consumer,Node source,int index) {
		Integer sourceIndex = indices.get(source);
		if (sourceIndex == null || index < 0 || index >= source.outputs.size()) {
			throw new GraphEvaluationException(consumer.id(),ControlProblem.MISSING_OUTPUT,
				source.id()+"/"+index);
		}
		return sourceIndex;
	}
	private static int[] offsets(int[] counts) {
		int[] start = new int[counts.length+1];
		for (int i = 0; i < counts.length; i++) start[i+1] = start[i]+counts[i];
		return start;
	}
	/**
	 * Iterative depth-first search over the start/consumers rows. It emits each node once, after
	 * every node reachable from it, and edge[top] is the next row entry to try at that stack
	 * level.
	 */
	private static int[] finishOrder(int[] start,int[] consumers) {
		int size = start.length-1;
		int[] order = new int[size];
		int[] stack = new int[size];
		int[] edge = new int[size];
		boolean[] seen = new boolean[size];
		int emitted = 0;
		for (int first = 0; first < size; first++) {
			if (seen[first]) continue;
			int top = 0;
			stack[top] = first;
			edge[top] = start[first];
			seen[first] = true;
			while (top >= 0) {
				int node = stack[top];
				if (edge[top] == start[node+1]) {
					order[emitted++] = node;
					top--;
					continue;
				}
				int next = consumers[edge[top]++];
				if (seen[next]) continue;
				seen[next] = true;
				stack[++top] = next;
				edge[top] = start[next];
			}
		}
		return order;
	}
}
