/*
 * Holds one panel's instruments, global variables, six geometry values and the byte cost of its
 * persisted globals. The panel is detached while stateLedger is null; validateStateBudget attaches
 * it, after which every definition edit is refused by requireDetachedDefinition, while setVar
 * still works and charges the ledger. Incoming events open redstone output collection on the
 * parent, resolve each control's link tag and index for the sender, and run the control's receive
 * graph for that event name; graph failures are recorded on the control and never reach the
 * sender. writeToNBT and readFromNBT carry the full document, and the client-state pair carries
 * only runtime state.
 */
package com.cytavo.control;

import com.cytavo.blockentity.machine.ControlPanelBlockEntity;
import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueCodec;
import com.cytavo.control.types.DataValueFormatException;

import java.util.ArrayList;
import java.util.Collections;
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

/**
 * The instruments on one panel, its surface geometry and its global variables. Events reach the
 * instruments' receive graphs through the panel, which fills in each instrument's view of the
 * sender: the link tag and its index.
 */
public final class ControlPanel implements BudgetedState {
	/**
	 * Cost of the empty "globalvars" entry; the state cost starts here and each variable entry
	 * adds to it.
	 */
	private static final ValueWireCost GLOBALS_HEADER = ValueWireCost.EMPTY_COMPOUND.namedEntry("globalvars");

	public final ControlProvider parent;
	private final List<Control> instruments = new ArrayList<>();
	/**
	 * Insertion order is kept, so variables iterate in the order they were declared.
	 */
	private final LinkedHashMap<String,DataValue> globals = new LinkedHashMap<>();
	/**
	 * Read-only views; changes go through addControl, removeControl and setVar.
	 */
	public final List<Control> controls = Collections.unmodifiableList(instruments);
	public final Map<String,DataValue> globalVars = Collections.unmodifiableMap(globals);
	private float height;
	private float angle;
	private float aOffset;
	private float bOffset;
	private float cOffset;
	private float dOffset;
	/**
	 * Incremented on every change to globals, including whole replacements by install, load and
	 * client state.
	 */
	private long variableRevision;
	/**
	 * stateHeapBytes and stateWireBytes cache GLOBALS_HEADER plus the entries of the current
	 * globals; every path that changes globals recomputes them, and runtimeStateCost reports them
	 * to the ledger.
	 */
	private long stateHeapBytes = GLOBALS_HEADER.heapBytes();
	private long stateWireBytes = GLOBALS_HEADER.wireBytes();
	/**
	 * Non-null exactly while the panel is attached to a state budget.
	 */
	private @Nullable PanelStateLedger stateLedger;
	private @Nullable BlockEntity owner;
	/**
	 * Null while no definition is bound; definitionPrefix is counted beside the payload when
	 * checking that the definition fits the network.
	 */
	private @Nullable ValueWireCost definitionPayload;
	private long definitionPrefix;

	public ControlPanel(ControlProvider parent,float height,float angle,float a,float b,float c,float d) {
		this.parent = Objects.requireNonNull(parent);
		assignGeometry(height,angle,a,b,c,d);
	}

	//region geometry
	public float height() { return height; }
	public float angle() { return angle; }
	public float aOffset() { return aOffset; }
	public float bOffset() { return bOffset; }
	public float cOffset() { return cOffset; }
	public float dOffset() { return dOffset; }

	/**
	 * Height of the sloped surface at a position across the panel, from 0 to 1, for a surface
	 * through the block centre at the given height and tilted by the given angle.
	 */
	public static float getSlopeHeightFromZ(float z,float height,float angle) {
		// The angle is in radians. With z 0.5 the result is just height; with z 1 and angle π/4,
		// tan is 1, so the result is height + 0.5.
		return (float)(height + (z - 0.5) * Math.tan(angle));
	}

	/**
	 * Checks a proposed geometry against the current instruments without keeping it.
	 */
	public void validateGeometry(float height,float angle,float a,float b,float c,float d) {
		// Validation reads the panel's own fields, so the proposed values are assigned for the
		// check and the previous ones are restored in finally, even when validation throws.
		float[] previous = {this.height,this.angle,aOffset,bOffset,cOffset,dOffset};
		assignGeometry(height,angle,a,b,c,d);
		try {
			PanelEditValidation.validateGeometryAndLayout(this);
		} finally {
			assignGeometry(previous[0],previous[1],previous[2],previous[3],previous[4],previous[5]);
		}
	}

	public void setGeometry(float height,float angle,float a,float b,float c,float d) {
		requireDetachedDefinition();
		// validateGeometry leaves the old geometry in place, so the values are assigned again only
		// after the check passes.
		validateGeometry(height,angle,a,b,c,d);
		assignGeometry(height,angle,a,b,c,d);
	}

	private void assignGeometry(float height,float angle,float a,float b,float c,float d) {
		this.height = height;
		this.angle = angle;
		aOffset = a;
		bOffset = b;
		cOffset = c;
		dOffset = d;
	}
	//endregion

	//region instruments
	public void addControl(Control control) {
		addControl(instruments.size(),control);
	}

	public void addControl(int index,Control control) {
		requireDetachedDefinition();
		// A control is built for a single panel and cannot move to another.
		if (control.panel != this) throw new IllegalArgumentException("Control belongs to another panel");
		if (instruments.contains(control)) throw new IllegalArgumentException("Control is already on this panel");
		// The list index is checked only by List.add, so an out-of-range index throws after these
		// checks and before the control is bound.
		if (instruments.size() >= PanelLimits.MAX_CONTROLS)
			throw new PanelFormatException(EditError.LIMIT_EXCEEDED,EditPath.of(EditPath.Field.CONTROLS),"Panel control limit reached");
		instruments.add(index,control);
		// A control added while the panel is live receives the current owner at once.
		control.bindOwner(owner);
	}

	public void removeControl(Control control) {
		requireDetachedDefinition();
		// Only a control that was actually on the panel is unbound.
		if (instruments.remove(control)) control.bindOwner(null);
	}
	//endregion

	//region variables
	public DataValue getVar(String name) {
		// An unknown name throws instead of yielding a default value.
		DataValue value = globals.get(name);
		if (value == null) throw new PanelFormatException(EditError.INVALID_VALUE,EditPath.of(EditPath.Field.VARIABLES).entry(name),"Unknown panel variable: " + name);
		return value;
	}

	/**
	 * Writes or declares a global variable. A new name or a kind change alters the declaration, so
	 * on a panel with a bound definition no graph may still need the old kind and the grown
	 * definition must fit its transport budget.
	 */
	public void setVar(String name,DataValue value) {
		Objects.requireNonNull(value);
		DataValueCodec.checkKey(name);
		DataValueCodec.validate(value);
		DataValue previous = globals.get(name);
		// An unchanged value returns early, without a revision bump, cost change or saved-state
		// mark.
		if (value.equals(previous)) return;
		// The limit applies only to new names; overwriting an existing one never hits it.
		if (previous == null && globals.size() >= PanelLimits.MAX_VARIABLES)
			throw new DataValueFormatException("Panel variable count exceeds its limit");
		// A declaration is a new name, or a value that the previous value's type no longer
		// accepts; anything else is a plain write.
		boolean declaration = previous == null || !ValueType.of(previous).accepts(value);
		ValueWireCost grown = null;
		if (declaration) {
			// Only a kind change on an existing name needs the check that no graph still relies on
			// the old kind; null as the control selects the globals.
			if (previous != null) PanelEditValidation.requireVariableChange(this,null,name,value);
			// The definition stores a prototype of the kind, not the value, so its cost changes
			// only on declarations; grownDefinition returns null when no definition is bound.
			grown = grownDefinition(PanelWireBudget.valueEntry(name,Control.prototype(value)),
					previous == null ? ValueWireCost.ZERO : PanelWireBudget.valueEntry(name,Control.prototype(previous)));
		}
		// The state cost is the current cost plus the new entry minus the old one, so only the
		// changed variable is re-measured.
		ValueWireCost current = runtimeStateCost();
		ValueWireCost proposed = current.plus(PanelWireBudget.valueEntry(name,value))
				.minus(previous == null ? ValueWireCost.ZERO : PanelWireBudget.valueEntry(name,previous));
		// A detached panel checks the proposed cost alone; an attached one swaps it on the ledger,
		// which may refuse. Every check that can throw runs before commitDefinition and put, so a
		// refusal leaves the panel unchanged.
		if (stateLedger == null) PanelStateLedger.requireIndividual(proposed);
		else stateLedger.replaceCost(current,proposed);
		commitDefinition(grown);
		globals.put(name,value);
		stateHeapBytes = proposed.heapBytes();
		stateWireBytes = proposed.wireBytes();
		variableRevision++;
		savedStateChanged();
		// Only declarations make the host re-encode the definition; plain writes just mark the
		// saved state.
		if (declaration) definitionChanged();
	}

	public long variableRevision() { return variableRevision; }

	/**
	 * Installs a complete variable view: the globals and, for each listed control, its variables.
	 * Controls the snapshot does not list keep theirs. Everything is checked before anything
	 * changes.
	 */
	public void installEditorVariables(RuntimeVariableSnapshot snapshot) {
		requireDetachedDefinition();
		// Each listed control is validated and prepared before any is installed, so one bad entry
		// leaves every control and the globals unchanged.
		LinkedHashMap<Control,Control.EditorVariables> prepared = new LinkedHashMap<>();
		for (Map.Entry<UUID,Map<String,DataValue>> entry : snapshot.controls().entrySet()) {
			Control control = control(entry.getKey());
			if (control == null)
				throw new PanelFormatException(EditError.INVALID_IDENTITY,EditPath.of(EditPath.Field.CONTROLS).entry(entry.getKey().toString()),"Variable view names an unknown control");
			PanelEditValidation.requireVariableChanges(this,control,control.vars,entry.getValue());
			prepared.put(control,control.prepareEditorVariables(entry.getValue()));
		}
		PanelEditValidation.requireVariableChanges(this,null,globals,snapshot.globals());
		// The panel is detached here, so only the individual budget is checked and no ledger needs
		// updating.
		ValueWireCost cost = GLOBALS_HEADER.plus(PanelWireBudget.valueEntries(snapshot.globals()));
		PanelStateLedger.requireIndividual(cost);
		prepared.forEach(Control::installEditorVariables);
		globals.clear();
		globals.putAll(snapshot.globals());
		stateHeapBytes = cost.heapBytes();
		stateWireBytes = cost.wireBytes();
		variableRevision++;
	}

	private @Nullable Control control(UUID id) {
		// Linear search by id; null when no control matches.
		for (Control control : instruments) if (control.id().equals(id)) return control;
		return null;
	}
	//endregion

	//region events
	public void receiveEvent(BlockPos from,ControlEvent event) {
		// A null recipient set delivers to every control.
		receiveEvent(from,event,null);
	}

	/**
	 * Delivers to every listed control, or to all of them when recipients is null. Each control
	 * sees the sender through its own links: the tag it gave the sender's position and that link's
	 * index, or an empty tag and -1 when it has no link there.
	 */
	public void receiveEvent(BlockPos from,ControlEvent event,@Nullable Set<UUID> recipients) {
		// Only the level's own tick, which comes from the panel's own position, advances the
		// instruments' animations; a "tick" broadcast by another endpoint does not.
		boolean ownTick = event.name.equals("tick") && from.equals(parent.getControlPos());
		// Collection is opened once around all controls and closed in finally, even when a
		// delivery throws.
		RedstoneControl redstone = parent instanceof RedstoneControl control ? control : null;
		if (redstone != null) redstone.beginRedstoneOutputCollection();
		try {
			// Iterates a copy so changes to the instrument list during delivery do not disturb the
			// loop.
			for (Control control : List.copyOf(instruments)) {
				if (recipients != null && !recipients.contains(control.id())) continue;
				String tag = "";
				int index = -1;
				// The index counts links in iteration order up to the first one at the sender's
				// position: with links a at P1 and b at P2, a sender at P2 gives tag b and index
				// 1.
				int position = 0;
				for (Map.Entry<String,BlockPos> link : control.taggedLinks.entrySet()) {
					if (link.getValue().equals(from)) {
						tag = link.getKey();
						index = position;
						break;
					}
					position++;
				}
				// The animation step runs before the control's tick graph and happens even for a
				// control that has no tick graph.
				if (ownTick) control.runtimeTick();
				deliver(control,event,tag,index);
			}
		} finally {
			if (redstone != null) redstone.finishRedstoneOutputCollection();
		}
	}

	/**
	 * An event meant for one control, such as a press or its initialization. It has no sender
	 * link.
	 */
	public void receiveDirectEvent(Control control,ControlEvent event) {
		// A control from another panel, or one already removed, is refused before any delivery.
		if (!instruments.contains(control)) throw new IllegalArgumentException("Control is not on this panel");
		RedstoneControl redstone = parent instanceof RedstoneControl target ? target : null;
		if (redstone != null) redstone.beginRedstoneOutputCollection();
		try {
			deliver(control,event,"",-1);
		} finally {
			if (redstone != null) redstone.finishRedstoneOutputCollection();
		}
	}

	private void deliver(Control control,ControlEvent event,String tag,int index) {
		// A control without a graph for this event name ignores it silently.
		NodeSystem graph = control.receiveNodeMap.get(event.name);
		if (graph == null) return;
		// Receive graphs declare the tag and sender index besides the event's own fields.
		ControlEvent delivered = event.copy().set(ControlEvents.TAG,tag).set(ControlEvents.FROM_INDEX,(float)index);
		try {
			graph.receiveEvent(this,control,delivered);
		} catch (GraphEvaluationException problem) {
			// A payload the graph's event inputs refuse fails before any node runs.
			control.reportRuntimeProblem(problem.nodeId(),"receive/" + event.name,event.name,-1,problem);
		} catch (EndpointRefusalException refusal) {
			// Refusals are recorded on the control like graph failures, so they never reach
			// ControlEventSystem.
			control.reportRuntimeProblem(refusal.nodeId() == null ? new UUID(0L,0L) : refusal.nodeId(),"receive/" + event.name,event.name,-1,refusal);
		}
	}
	//endregion

	//region owner, budgets and definition
	/**
	 * The block entity whose saved state the panel marks; bound only while the panel is live.
	 */
	public void bindOwner(@Nullable BlockEntity owner) {
		this.owner = owner;
		// Controls added later get the owner through addControl.
		for (Control control : instruments) control.bindOwner(owner);
	}

	@Nullable BlockEntity owner() { return owner; }

	void savedStateChanged() {
		// Without an owner or a level there is nothing to mark, and the change is only kept in
		// memory.
		if (owner != null && owner.getLevel() != null) owner.getLevel().blockEntityChanged(owner.getBlockPos());
	}

	/**
	 * A live panel whose declarations changed at runtime has its host re-encode the definition.
	 */
	void definitionChanged() {
		// Only a ControlPanelBlockEntity that still holds this panel is told, so a replaced panel
		// cannot trigger re-encoding.
		if (owner instanceof ControlPanelBlockEntity host && host.panel() == this) host.instrumentConfigurationCommitted(this);
	}

	public void bindDefinitionBudget(ValueWireCost payload,long prefixBytes) {
		if (prefixBytes < 0) throw new IllegalArgumentException("Negative definition prefix");
		definitionPayload = Objects.requireNonNull(payload);
		definitionPrefix = prefixBytes;
	}

	public boolean definitionBound() { return definitionPayload != null; }

	/**
	 * The bound definition's size after a declaration change, or null while no definition is
	 * bound. A change past the transport limit is refused; nothing is kept until commitDefinition.
	 */
	@Nullable ValueWireCost grownDefinition(ValueWireCost added,ValueWireCost removed) {
		if (definitionPayload == null) return null;
		// The grown size is the bound payload plus the new declaration entry minus the old one;
		// the check also counts the prefix bytes.
		ValueWireCost next = definitionPayload.plus(added).minus(removed);
		if (!PanelWireBudget.networkCostFits(next,definitionPrefix))
			throw new EndpointRefusalException(ControlProblem.DEFINITION_BUDGET,"payload=" + next.wireBytes() + "+" + definitionPrefix);
		return next;
	}

	void commitDefinition(@Nullable ValueWireCost grown) {
		// Null means no declaration happened or no definition is bound, and the payload stays as
		// it was.
		if (grown != null && definitionPayload != null) definitionPayload = grown;
	}

	public void requireDetachedDefinition() {
		if (stateLedger != null) throw new IllegalStateException("Attached panel definition is immutable");
	}

	public @Nullable PanelStateLedger stateLedger() { return stateLedger; }

	/**
	 * Charges the panel, its controls, graphs and node states to one new ledger.
	 */
	public void validateStateBudget() {
		// Once attached, definition edits are refused until detachStateBudget.
		stateLedger = PanelStateLedger.validateAndAttach(this);
	}

	public void detachStateBudget() {
		PanelStateLedger.detach(this);
		stateLedger = null;
	}

	@Override
	public ValueWireCost runtimeStateCost() {
		return new ValueWireCost(stateHeapBytes,stateWireBytes);
	}

	@Override
	public void bindStateLedger(@Nullable PanelStateLedger ledger) {
		// The cost is added to the new ledger before it is released from the old one, so if
		// addCost throws the panel stays bound to its old ledger.
		if (stateLedger == ledger) return;
		ValueWireCost cost = runtimeStateCost();
		if (ledger != null) ledger.addCost(cost);
		if (stateLedger != null) stateLedger.releaseCost(cost);
		stateLedger = ledger;
	}

	/**
	 * The client state (variables, diagnostics and runtime fields) must fit its transport limits.
	 */
	public void validateRuntimeBudget() {
		// Variables from the globals and every control are summed into one total, while runtime
		// fields and diagnostics are checked as separate totals.
		ValueWireCost variables = PanelWireBudget.valueEntries(globals);
		ValueWireCost extra = ValueWireCost.ZERO;
		for (Control control : instruments) {
			variables = variables.plus(PanelWireBudget.valueEntries(control.vars));
			extra = extra.plus(control.runtimeFieldsCost());
		}
		PanelWireBudget.requireRuntime(instruments.size(),variables,diagnosticCost(),extra);
	}

	ValueWireCost diagnosticCost() {
		ValueWireCost cost = ValueWireCost.ZERO;
		for (Control control : instruments) cost = cost.plus(control.diagnosticCost());
		return cost;
	}

	int problemCount() {
		int count = 0;
		for (Control control : instruments) count += control.problemCount();
		return count;
	}
	//endregion

	//region persistence
	/**
	 * The document layout of PanelEditTransaction with live values, runtime fields and graph
	 * state.
	 */
	public CompoundTag writeToNBT(CompoundTag tag) {
		// Controls are written as control0, control1 and so on in list order, which readFromNBT
		// relies on.
		tag.putFloat("height",height);
		tag.putFloat("angle",angle);
		tag.putFloat("a_offset",aOffset);
		tag.putFloat("b_offset",bOffset);
		tag.putFloat("c_offset",cOffset);
		tag.putFloat("d_offset",dOffset);
		tag.put("globalvars",Control.writeDataMap(globals));
		CompoundTag table = new CompoundTag();
		for (int index = 0; index < instruments.size(); index++)
			table.put("control" + index,instruments.get(index).writeToNBT(new CompoundTag()));
		tag.put("controls",table);
		return tag;
	}

	/**
	 * Replaces the whole panel from a persisted or merged tag. Globals load before the controls,
	 * whose graphs may refer to them.
	 */
	public void readFromNBT(CompoundTag tag) {
		// Geometry, globals and the control count are all read and checked before the current
		// controls are removed.
		requireDetachedDefinition();
		float height = PanelTagRead.number(tag,"height");
		float angle = PanelTagRead.number(tag,"angle");
		float a = PanelTagRead.number(tag,"a_offset");
		float b = PanelTagRead.number(tag,"b_offset");
		float c = PanelTagRead.number(tag,"c_offset");
		float d = PanelTagRead.number(tag,"d_offset");
		Map<String,DataValue> loadedGlobals;
		try {
			loadedGlobals = Control.readDataMap(PanelTagRead.compound(tag,"globalvars"));
		} catch (DataValueFormatException invalid) {
			throw new PanelFormatException(EditError.INVALID_VALUE,EditPath.of(EditPath.Field.VARIABLES),"Invalid panel variables",invalid);
		}
		CompoundTag table = PanelTagRead.compound(tag,"controls");
		if (table.size() > PanelLimits.MAX_CONTROLS)
			throw new PanelFormatException(EditError.LIMIT_EXCEEDED,EditPath.of(EditPath.Field.CONTROLS),"Too many panel controls");
		// Old controls are removed, and so unbound from the owner, before any new control is read.
		for (Control control : List.copyOf(instruments)) removeControl(control);
		assignGeometry(height,angle,a,b,c,d);
		// The panel is detached, so the loaded globals only need to fit the individual budget.
		ValueWireCost cost = GLOBALS_HEADER.plus(PanelWireBudget.valueEntries(loadedGlobals));
		try {
			PanelStateLedger.requireIndividual(cost);
		} catch (EndpointRefusalException refused) {
			throw new PanelFormatException(EditError.LIMIT_EXCEEDED,EditPath.of(EditPath.Field.VARIABLES),"Saved panel variables exceed the persisted-state budget",refused);
		}
		globals.clear();
		globals.putAll(loadedGlobals);
		stateHeapBytes = cost.heapBytes();
		stateWireBytes = cost.wireBytes();
		variableRevision++;
		// One read budget is shared by all controls, so their combined size is bounded, not each
		// alone.
		PanelReadBudget budget = new PanelReadBudget();
		for (int index = 0; index < table.size(); index++) {
			try {
				CompoundTag controlTag = PanelTagRead.compound(table,"control" + index);
				Control control = ControlRegistry.getNew(PanelTagRead.text(controlTag,"name",PanelLimits.MAX_KEY_LENGTH),this);
				control.readFromNBT(controlTag,budget);
				addControl(control);
			} catch (PanelFormatException invalid) {
				// The error path is prefixed with the control's index, so a failure points at its
				// entry in the table.
				throw invalid.prefixed(EditPath.of(EditPath.Field.CONTROLS).element(index));
			}
		}
	}

	/**
	 * The runtime state sent to clients: globals, then per control its variables, problems,
	 * omitted-problem count and runtime fields.
	 */
	public CompoundTag writeClientState(CompoundTag tag) {
		tag.put("globalvars",Control.writeDataMap(globals));
		// The count lets the reader detect a state meant for another control layout.
		tag.putInt("count",instruments.size());
		for (int index = 0; index < instruments.size(); index++)
			tag.put("control" + index,instruments.get(index).writeClientState(new CompoundTag()));
		return tag;
	}

	/**
	 * A state for another control count, or for instruments of other kinds, belongs to a
	 * configuration this side has not received yet and is skipped.
	 */
	public void readClientState(CompoundTag tag) {
		// A count mismatch returns with nothing changed.
		if (PanelTagRead.integer(tag,"count") != instruments.size()) return;
		// Globals are parsed first but applied only after every control has read its state; a
		// format error in the globals themselves is not caught here and propagates.
		Map<String,DataValue> received = Control.readDataMap(PanelTagRead.compound(tag,"globalvars"));
		try {
			for (int index = 0; index < instruments.size(); index++)
				instruments.get(index).readClientState(PanelTagRead.compound(tag,"control" + index));
		} catch (PanelFormatException | DataValueFormatException stale) {
			// A state written for instruments of other kinds arrived before their configuration;
			// the next state brings the rest.
			return;
		}
		globals.clear();
		globals.putAll(received);
		// The cached state cost is recomputed from the received globals, as on load.
		ValueWireCost cost = GLOBALS_HEADER.plus(PanelWireBudget.valueEntries(received));
		stateHeapBytes = cost.heapBytes();
		stateWireBytes = cost.wireBytes();
		variableRevision++;
	}
	//endregion
}
