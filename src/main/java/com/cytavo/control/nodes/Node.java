/*
 * Base class for graph nodes, which declare typed input and output ports, compute their outputs
 * inside an attached evaluation context and persist themselves to NBT. A request goes through
 * evaluate or evaluateState, which open a request on the context, run computeCurrentState and
 * close the request with the outcome. computeCurrentState reuses cached outputs or a cached
 * failure until the context's revisions change, guards against re-entry as a cycle, and has
 * compute() publish fresh values. EvaluationState snapshots this bookkeeping and every output
 * publication so a rolled-back evaluation can be undone. A context must be attached before
 * evaluate, evaluateState or beginQuery run, since they call it directly.
 */
package com.cytavo.control.nodes;

import com.cytavo.control.ControlProblem;
import com.cytavo.control.EvaluationContext;
import com.cytavo.control.GraphEvaluationException;
import com.cytavo.control.InputPort;
import com.cytavo.control.NodeConnection;
import com.cytavo.control.NodeRegistry;
import com.cytavo.control.NodeSystem;
import com.cytavo.control.OutputPort;
import com.cytavo.control.PanelFormatException;
import com.cytavo.control.PanelTagRead;
import com.cytavo.control.TruthInputPort;
import com.cytavo.control.ValueType;
import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueFormatException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;

public abstract class Node {
	/**
	 * Starts random; readFromNBT and setId replace it, and it tags every fault this node raises.
	 */
	private UUID id = UUID.randomUUID();
	private float posX;
	private float posY;
	private float size;

	private final List<NodeConnection<?>> declaredInputs = new ArrayList<>();
	private final List<NodeConnection<?>> declaredOutputs = new ArrayList<>();
	/**
	 * Read-only views over the declared lists, so ports are added only through the declaring
	 * helpers, and the views show those later additions.
	 */
	public final List<NodeConnection<?>> inputs = Collections.unmodifiableList(declaredInputs);
	public final List<NodeConnection<?>> outputs = Collections.unmodifiableList(declaredOutputs);
	private boolean cacheValid;
	protected int editorElements;
	private boolean evaluating;
	/**
	 * Failure remembered from the last compute; it is rethrown as the same instance until
	 * revisions change or the evaluation is reset.
	 */
	private GraphEvaluationException failure;
	private BlockEntity savedOwner;
	private EvaluationContext evaluation;
	/**
	 * Context revisions seen at the last compute; a mismatch on any of the three invalidates the
	 * cache when tracksDependencyChanges is true.
	 */
	private long cachedLocalRevision = -1;
	private long cachedGlobalRevision = -1;
	private long cachedQueryRevision = -1;

	protected Node(float x,float y) {
		posX = x;
		posY = y;
	}
	public final UUID id() { return id; }
	public final float posX() { return posX; }
	public final float posY() { return posY; }
	public final float size() { return size; }
	/**
	 * With no context attached, there is nothing to check and the call returns.
	 */
	public final void requireDetachedDefinition() {
		if (evaluation != null) evaluation.requireDetachedDefinition();
	}
	public final void setId(UUID id) { requireDetachedDefinition(); this.id = Objects.requireNonNull(id); }
	public abstract String type();
	protected abstract void compute();
	/**
	 * Returning false makes every request recompute and keeps failures from being remembered.
	 */
	protected boolean cacheResult() { return true; }
	/**
	 * Returning false means revision changes never invalidate the cache; only resetEvaluation or a
	 * declaration change does.
	 */
	protected boolean tracksDependencyChanges() { return true; }
	/** Returns an action that restores any event binding state when an evaluation is rolled back. */
	protected Runnable preserveEventBinding() { return () -> {}; }

	/**
	 * Pairs a port with its captured publication under one type variable, so restore can hand the
	 * publication back with a matching type.
	 */
	private record PortState<T extends DataValue>(
		OutputPort<T> port,
		OutputPort.Publication<T> publication
	) {
		void restore() { port.restorePublication(this.publication); }
	}
	/**
	 * Captures the node's evaluation bookkeeping and published outputs so they can be restored later.
	 */
	public static final class EvaluationState {
		private final Node node;
		private final boolean cacheValid;
		private final boolean evaluating;
		private final GraphEvaluationException failure;
		private final long localRevision;
		private final long globalRevision;
		private final long queryRevision;
		private final List<PortState<?>> outputs;
		private final Runnable restoreBinding;
		private EvaluationState(Node node) {
			this.node = node;
			this.cacheValid = node.cacheValid;
			this.evaluating = node.evaluating;
			this.failure = node.failure;
			this.localRevision = node.cachedLocalRevision;
			this.globalRevision = node.cachedGlobalRevision;
			this.queryRevision = node.cachedQueryRevision;
			// The binding restorer is taken at capture time, so it holds the binding state as it
			// stood when the snapshot was made.
			this.restoreBinding = node.preserveEventBinding();
			this.outputs = new ArrayList<>(node.outputs.size());
			// The cast holds because only output() adds to declaredOutputs, and it always adds an
			// OutputPort.
			for (NodeConnection<?> generic : node.outputs) this.outputs.add(capturePort((OutputPort<?>)generic));
		}
		private static <T extends DataValue> PortState<T> capturePort(OutputPort<T> output) {
			return new PortState<>(output,output.capturePublication());
		}
		/**
		 * Overwrites the bookkeeping fields, then each port's publication, then the event binding,
		 * returning the node to its captured point.
		 */
		public void restore() {
			node.cacheValid = this.cacheValid;
			node.evaluating = this.evaluating;
			node.failure = this.failure;
			node.cachedLocalRevision = this.localRevision;
			node.cachedGlobalRevision = this.globalRevision;
			node.cachedQueryRevision = this.queryRevision;
			for (PortState<?> output : this.outputs) output.restore();
			this.restoreBinding.run();
		}
	}

	public final EvaluationState captureEvaluation() { return new EvaluationState(this); }
	public final DataValue evaluate(int index) {
		// Checked before beginRequest so a bad index opens no request; a node with two outputs
		// asked for index 2 faults with MISSING_OUTPUT and detail "2".
		if (index < 0 || index >= outputs.size())
			throw fault(ControlProblem.MISSING_OUTPUT,Integer.toString(index));
		evaluation.beginRequest();
		GraphEvaluationException primary = null;
		boolean completed = false;
		try {
			OutputPort<?> output = (OutputPort<?>)outputs.get(index);
			// A frozen snapshot port is not recomputed here; the context is told of the demand and
			// the value already published is returned.
			if (output.isSnapshotFrozen()) {
				evaluation.demand(this);
				completed = true;
				return output.published();
			}
			computeCurrentState();
			completed = true;
			return output.published();
		} catch (GraphEvaluationException problem) {
			// The original failure is kept so endRequest receives it; any other exception leaves
			// completed false with no primary.
			primary = problem;
			throw problem;
		} finally {
			evaluation.endRequest(completed,primary);
		}
	}
	/** Brings this node's state up to date inside its own evaluation request. */
	protected final void evaluateState() {
		evaluation.beginRequest();
		GraphEvaluationException primary = null;
		boolean completed = false;
		try {
			computeCurrentState();
			completed = true;
		} catch (GraphEvaluationException problem) {
			primary = problem;
			throw problem;
		} finally {
			evaluation.endRequest(completed,primary);
		}
	}

	/** Advances this node's feedback state; only the graph that owns the node may do so. */
	public final void advanceFeedbackState(EvaluationContext context) {
		// Compared by identity, so only the very context this node is attached to may advance it.
		if (this.evaluation != context)
			throw new IllegalStateException("State update belongs to another graph");
		evaluateState();
	}

	private void computeCurrentState() {
		// The flag is set only while compute runs, so reaching this node again through its own
		// inputs is reported as a CYCLE naming this node.
		if (this.evaluating)
			throw fault(ControlProblem.CYCLE,id.toString());
		// For example, cached local revision 5 against context revision 6 clears both the cache
		// and the remembered failure, forcing a recompute.
		if (tracksDependencyChanges() && (this.cachedLocalRevision != this.evaluation.localRevision()
			|| this.cachedGlobalRevision != this.evaluation.globalRevision()
			|| this.cachedQueryRevision != this.evaluation.queryRevision())) {
			this.cacheValid = false;
			this.failure = null;
		}
		if (this.failure != null) throw this.failure;
		if (this.cacheValid) return;
		// Revisions are recorded before compute, so a failed compute also counts as seen at these
		// revisions and its failure is reused.
		this.cachedLocalRevision = this.evaluation.localRevision();
		this.cachedGlobalRevision = this.evaluation.globalRevision();
		this.cachedQueryRevision = this.evaluation.queryRevision();
		// enter is paired with leave in the finally block, so the context's stack stays balanced
		// even when compute throws.
		this.evaluation.enter(this.id);
		this.evaluating = true;
		try {
			// Each publication is cleared before compute and verified after, so outputs hold only
			// what this run published.
			for (NodeConnection<?> output : this.outputs) ((OutputPort<?>)output).clearPublication();
			compute();
			for (NodeConnection<?> output : this.outputs) ((OutputPort<?>)output).verifyPublication();
			this.cacheValid = cacheResult();
		} catch (GraphEvaluationException invalid) {
			if (cacheResult()) this.failure = invalid;
			throw invalid;
		} catch (DataValueFormatException invalid) {
			// Value format errors become INVALID_VALUE with the node type as detail; the format
			// exception's own message is not carried.
			GraphEvaluationException problem = fault(ControlProblem.INVALID_VALUE,type());
			if (cacheResult()) this.failure = problem;
			throw problem;
		} finally {
			this.evaluating = false;
			this.evaluation.leave();
		}
	}
	/** Binds the node to an evaluation context; switching to a different context requires a detached definition. */
	public final void attachEvaluationContext(EvaluationContext evaluation) {
		// The detachment check runs against the old context, and both the old and the new contexts
		// are marked dirty.
		if (this.evaluation != evaluation) requireDetachedDefinition();
		if (this.evaluation != null) this.evaluation.markGraphDirty();
		this.evaluation = evaluation;
		if (evaluation != null) evaluation.markGraphDirty();
	}
	public final void beginQuery() { evaluation.beginQuery(); }
	/**
	 * Revisions are left alone; clearing cacheValid alone forces the next request to recompute.
	 */
	public final void resetEvaluation() {
		this.cacheValid = false;
		this.failure = null;
		this.evaluating = false;
		for (NodeConnection<?> output : this.outputs) ((OutputPort<?>)output).clearPublication();
	}
	private void declarationChanged() {
		resetEvaluation();
		if (this.evaluation != null) this.evaluation.markGraphDirty();
	}
	protected final void resetInputs() { this.declaredInputs.clear(); this.declarationChanged(); }
	protected final void resetOutputs() { this.declaredOutputs.clear(); this.declarationChanged(); }
	/** Constructs an evaluation error attributed to this node. */
	protected final GraphEvaluationException fault(ControlProblem code, String detail) {
		return new GraphEvaluationException(this.id, code, detail);
	}
	protected final <T extends DataValue> InputPort<T> input(String name,ValueType<T> type,T initial) {
		// The index is the current count, so ports are numbered in declaration order, matching the
		// "con"+i keys written to NBT.
		InputPort<T> created = new InputPort<>(name,this,inputs.size(),type,initial);
		declaredInputs.add(created);
		declarationChanged();
		return created;
	}
	protected final TruthInputPort inputTruth(String name,boolean initial) {
		TruthInputPort created = new TruthInputPort(name,this,inputs.size(),initial);
		declaredInputs.add(created);
		declarationChanged();
		return created;
	}
	protected final <T extends DataValue> OutputPort<T> output(String name,ValueType<T> type,T initial) {
		OutputPort<T> created = new OutputPort<>(name,this,outputs.size(),type,initial);
		declaredOutputs.add(created);
		declarationChanged();
		return created;
	}

	/* Dynamic ports take their type from the value they hold at construction; the value is then
	 * checked against that captured type. */
	protected final InputPort<?> inputDynamic(String name,DataValue initial) {
		// The type is taken from the initial value itself, and check returns that value typed to
		// match the captured type.
		return inputCaptured(name,ValueType.of(initial),initial);
	}
	protected final OutputPort<?> outputDynamic(String name,DataValue initial) {
		return outputCaptured(name,ValueType.of(initial),initial);
	}

	private <T extends DataValue> InputPort<T> inputCaptured(String name,ValueType<T> type,DataValue initial) {
		return input(name,type,type.check(initial));
	}
	private <T extends DataValue> OutputPort<T> outputCaptured(String name,ValueType<T> type,DataValue initial) {
		return output(name,type,type.check(initial));
	}

	public final void bindOwner(BlockEntity owner) { savedOwner = owner; onOwnerBound(owner); }
	protected void onOwnerBound(BlockEntity owner) { }
	protected final void savedStateChanged() {
		// Tells the level the owner's block changed so it gets saved; with no owner bound this
		// does nothing.
		if (savedOwner != null) savedOwner.getLevel().blockEntityChanged(savedOwner.getBlockPos());
	}
	public final void connectionChanged() {
		declarationChanged();
		savedStateChanged();
	}

	public CompoundTag writeToNBT(CompoundTag tag, NodeSystem system) {
		tag.putString("id",this.id.toString());
		tag.putString("nodeType",type());
		CompoundTag in = new CompoundTag();
		for (int i = 0; i < inputs.size(); i++) {
			in.put("con"+i,inputs.get(i).writeToNBT(new CompoundTag(), system));
		}
		CompoundTag out = new CompoundTag();
		for (int i = 0; i < outputs.size(); i++) {
			out.put("con"+i,outputs.get(i).writeToNBT(new CompoundTag(), system));
		}
		tag.put("in",in);
		tag.put("out",out);
		tag.putFloat("X",this.posX);
		tag.putFloat("Y",this.posY);
		tag.putFloat("S",this.size);
		return tag;
	}
	public void readFromNBT(CompoundTag tag, NodeSystem system) {
		requireDetachedDefinition();
		// Read after the detachment check so a node tied to a live context cannot have its
		// identity swapped.
		this.id = PanelTagRead.uuid(tag,"id");
		if (this instanceof NodeInput input) input.setSchema(system.eventFields());
		readPorts(PanelTagRead.compound(tag,"in"),inputs,system);
		readPorts(PanelTagRead.compound(tag,"out"),outputs,system);
		this.posX = PanelTagRead.number(tag,"X");
		this.posY = PanelTagRead.number(tag,"Y");
		// Size is recomputed from the declared ports rather than read from "S", so a stored size
		// has no effect.
		recalcSize();
		resetEvaluation();
	}
	private void readPorts(CompoundTag encoded,List<NodeConnection<?>> declared,NodeSystem system) {
		// Counts must match exactly; a node declaring three inputs read against two stored "in"
		// entries fails with a format error.
		if (encoded.size() != declared.size())
			throw new PanelFormatException("Wrong port count for "+type()+"/"+id);
		for (int i = 0; i < declared.size(); i++) declared.get(i).readFromNBT(PanelTagRead.compound(encoded,"con"+i),system);
	}
	/* Construction resolves through the central registry. */
	public static Node nodeFromNBT(CompoundTag tag,NodeSystem system){
		return NodeRegistry.create(tag,system);
	}

	public void setPosition(float x, float y) {
		requireDetachedDefinition();
		if (!Float.isFinite(x) || !Float.isFinite(y))
			throw new PanelFormatException("Non-finite node position");
		// Float.compare treats 0.0 and -0.0 as different, so a move between them still counts as a
		// change and triggers a save.
		boolean changed = Float.compare(this.posX,x) != 0 || Float.compare(this.posY,y) != 0;
		this.posX = x;
		this.posY = y;
		if (changed) savedStateChanged();
	}
	public void recalcSize() {
		// For example, one editor element, two inputs and one output give (1+2+1)*8+2 = 34.
		this.size = (this.editorElements + inputs.size() + outputs.size())*8+2;
	}

	public float[] getBoundingBox() {
		float[] pos = {this.posX,this.posY};
		// The box is [left, top, right, bottom]; at (10,20) with size 34 it is [10,20,50,60].
		return new float[]{pos[0],pos[1],pos[0]+40,pos[1]+6+this.size};
	}
	public float[] getExtendedBoundingBox() {
		float[] pos = {this.posX,this.posY};
		// Same as the plain box but two units wider on each side.
		return new float[]{pos[0]-2,pos[1],pos[0]+42,pos[1]+6+this.size};
	}
}
