/*
 * Holds one panel instrument's definition: identity, position, built-in and custom variables,
 * configuration, tagged links, and the send and receive graphs for each event. It also holds the
 * runtime state, which is the live variable values and the graph problems reported. Definition
 * changes require that no PanelStateLedger is bound. A runtime variable write is priced as a
 * ValueWireCost change and charged to the ledger, or checked alone when none is bound, before the
 * maps change. Revision counters let renderers and clients see what changed. Saves and documents
 * share one NBT layout, and readFromNBT restores it so that variables exist before the graphs that
 * use them.
 */
package com.cytavo.control;

import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueCodec;
import com.cytavo.control.types.DataValueFormatException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * Base of every panel instrument: identity, placement, typed variables and configuration, tagged
 * links, the event graphs and the runtime problems those graphs report. Variable state is charged
 * to the panel's state ledger while one is bound; a bound control keeps its definition fixed.
 */
public abstract class Control implements BudgetedState {
	/**
	 * The persisted control carries its variables under "vars" and its custom names under
	 * "customvars"; both compounds are counted even when empty.
	 */
	private static final ValueWireCost VARIABLES_HEADER = ValueWireCost.EMPTY_COMPOUND.namedEntry("vars");
	private static final ValueWireCost CUSTOM_HEADER = ValueWireCost.EMPTY_COMPOUND.namedEntry("customvars");

	/**
	 * ControlRegistry.getNew is given this key in newControl, and it is saved as "name"; the
	 * display name is saved as "myName".
	 */
	public final String registryName;
	public final ControlPanel panel;
	/**
	 * Built-in and custom variables share this map, and its insertion order is the order in which
	 * they are written.
	 */
	private final LinkedHashMap<String,DataValue> variables = new LinkedHashMap<>();
	/**
	 * The order here gives each custom name its "var<n>" index when written.
	 */
	private final LinkedHashSet<String> customNames = new LinkedHashSet<>();
	private final LinkedHashMap<String,BlockPos> links = new LinkedHashMap<>();
	/**
	 * Both graph maps are keyed by event name, so each mode has at most one graph per event.
	 */
	private final LinkedHashMap<String,NodeSystem> sendGraphs = new LinkedHashMap<>();
	private final LinkedHashMap<String,NodeSystem> receiveGraphs = new LinkedHashMap<>();
	/**
	 * Read-only views of the private maps; every change goes through the methods below.
	 */
	public final Map<String,DataValue> vars = Collections.unmodifiableMap(variables);
	public final Set<String> customVarNames = Collections.unmodifiableSet(customNames);
	public final Map<String,BlockPos> taggedLinks = Collections.unmodifiableMap(links);
	public final Map<String,NodeSystem> sendNodeMap = Collections.unmodifiableMap(sendGraphs);
	public final Map<String,NodeSystem> receiveNodeMap = Collections.unmodifiableMap(receiveGraphs);
	/**
	 * Built-in variables and configuration entries, as declared by the instrument's constructor.
	 */
	private final LinkedHashMap<String,ValueKey<?>> builtIn = new LinkedHashMap<>();
	/**
	 * configKeys holds each declared entry's type, and configs holds the current values under the
	 * same names.
	 */
	private final LinkedHashMap<String,ValueKey<?>> configKeys = new LinkedHashMap<>();
	private final LinkedHashMap<String,DataValue> configs = new LinkedHashMap<>();
	/**
	 * One diagnostic per node, graph and receiver; insertion order is the order in which problems
	 * are sent.
	 */
	private final LinkedHashMap<ProblemKey,Diagnostic> problems = new LinkedHashMap<>();
	/**
	 * Random until setId or readFromNBT replaces it.
	 */
	private UUID id = UUID.randomUUID();
	private String name;
	private float posX;
	private float posY;
	/**
	 * variableRevision counts only variable changes, while instrumentRevision also counts
	 * configuration and runtime-field changes.
	 */
	private long variableRevision;
	private long instrumentRevision;
	private long problemRevision;
	/**
	 * Problems turned away by the diagnostic limits since the list was last empty.
	 */
	private long omittedProblems;
	/**
	 * Starts at the cost of two empty compounds; declareVariable and installEditorVariables
	 * recompute it from the variables.
	 */
	private long stateHeapBytes = VARIABLES_HEADER.plus(CUSTOM_HEADER).heapBytes();
	private long stateWireBytes = VARIABLES_HEADER.plus(CUSTOM_HEADER).wireBytes();
	/**
	 * Null while detached; while set, definition edits throw and variable costs are charged here.
	 */
	private @Nullable PanelStateLedger stateLedger;

	/**
	 * The variables a control offers to an editor: every built-in variable plus the custom ones,
	 * whose names are listed separately.
	 */
	public record EditorVariables(Map<String,DataValue> values,Set<String> customNames) {
		public EditorVariables {
			// Both collections are copied, so later changes to the caller's map or set do not
			// reach a prepared value.
			values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
			customNames = Collections.unmodifiableSet(new LinkedHashSet<>(customNames));
		}
	}

	private record ProblemKey(UUID node,String graph,int receiver) {}
	/**
	 * The revision places a problem before or after a graph run's start, and the cost is kept so
	 * sums need no re-encoding.
	 */
	private record Diagnostic(RuntimeProblem problem,long revision,ValueWireCost cost) {}

	protected Control(String name,String registryName,ControlPanel panel) {
		this.name = Objects.requireNonNull(name);
		this.registryName = Objects.requireNonNull(registryName);
		this.panel = Objects.requireNonNull(panel);
	}

	//region identity and placement
	public final UUID id() { return id; }
	public final void setId(UUID id) {
		requireDetachedDefinition();
		this.id = Objects.requireNonNull(id);
	}
	public final String name() { return name; }
	public final void setName(String name) {
		requireDetachedDefinition();
		if (name.length() > PanelLimits.MAX_TEXT_LENGTH)
			throw new PanelFormatException(EditError.LIMIT_EXCEEDED,EditPath.of(EditPath.Field.TEXT),"Instrument name exceeds its limit");
		this.name = name;
	}
	public final float posX() { return posX; }
	public final float posY() { return posY; }
	public final void setPosition(float x,float y) {
		requireDetachedDefinition();
		// NaN and infinities are refused before either coordinate changes.
		if (!Float.isFinite(x) || !Float.isFinite(y))
			throw new PanelFormatException(EditError.INVALID_GEOMETRY,EditPath.of(EditPath.Field.CONTROLS).entry(id.toString()),"Non-finite instrument position");
		posX = x;
		posY = y;
	}

	/**
	 * Width, depth and height of the instrument in panel units.
	 */
	public abstract float[] getSize();

	/**
	 * The panel-surface footprint: the position is the top-left corner and the size extends right
	 * and down from it.
	 */
	public void fillBox(float[] box) {
		float[] size = getSize();
		// For position (2, 3) and size (4, 1, h), the box is (2, 3, 6, 4).
		box[0] = posX;
		box[1] = posY;
		box[2] = posX + size[0];
		box[3] = posY + size[1];
	}

	public final float[] getBox() {
		float[] box = new float[4];
		fillBox(box);
		return box;
	}

	/**
	 * The picking box in instrument space, which lies half a unit before the panel-surface
	 * footprint on both axes; null makes the instrument unpickable.
	 */
	public @Nullable AABB getBoundingBox() {
		float[] box = getBox();
		// Panel x maps to x and panel y maps to z, both shifted by -0.5, and the height runs from
		// 0 to size[2]. The box (2, 3, 6, 4) with height 1 gives min (1.5, 0, 2.5) and max (5.5,
		// 1, 3.5).
		return new AABB(box[0] - 0.5f,0,box[1] - 0.5f,box[2] - 0.5f,getSize()[2],box[3] - 0.5f);
	}
	//endregion

	//region events and defaults
	public List<String> getOutEvents() { return List.of(); }
	public List<String> getInEvents() { return List.of(); }
	public void populateDefaultNodes(List<ControlEvent> receiveEvents) { }

	/**
	 * A fresh control of this kind on the given panel, keeping this one's name; its state starts
	 * from the constructor's defaults.
	 */
	public Control newControl(ControlPanel panel) {
		// Only the name is carried over; variables, configuration, links and graphs come from the
		// new instance's constructor.
		Control copy = ControlRegistry.getNew(registryName,panel);
		copy.setName(name);
		return copy;
	}

	/**
	 * Runs once per "tick" event delivered to this control, before its tick graph, to advance
	 * animated runtime state.
	 */
	protected void instrumentTick() { }
	/**
	 * A package-private entry that lets the panel run the protected hook.
	 */
	final void runtimeTick() { instrumentTick(); }

	/**
	 * Marks the live owner's saved state after a runtime field of the instrument changed.
	 */
	protected final void runtimeStateChanged() {
		instrumentRevision++;
		panel.savedStateChanged();
	}
	//endregion

	//region variables
	/**
	 * Declares a built-in variable with its starting value. Only constructors call this.
	 */
	protected final <T extends DataValue> void declareVariable(ValueKey<T> key,T value) {
		// putIfAbsent records the key before the check, so a duplicate name throws and the first
		// declaration stays.
		if (builtIn.putIfAbsent(key.name(),key) != null)
			throw new IllegalStateException("Duplicate instrument variable: " + key.name());
		variables.put(key.name(),key.type().check(value));
		// The cost is recomputed from scratch and is not charged to a ledger.
		recomputeVariableCost();
	}

	public final DataValue getVar(String name) {
		DataValue value = variables.get(name);
		if (value == null) throw new PanelFormatException(EditError.INVALID_VALUE,EditPath.of(EditPath.Field.VARIABLES).entry(name),"Unknown instrument variable: " + name);
		return value;
	}

	public final <T extends DataValue> T getVar(ValueKey<T> key) {
		// The lookup by name throws for an unknown key, and check then confirms that the stored
		// kind matches the key's type.
		return key.type().check(getVar(key.name()));
	}

	public final DataValue getGlobalVar(String name) {
		return panel.getVar(name);
	}

	public final long variableRevision() { return variableRevision; }

	/**
	 * Changes whenever anything an instrument shows may have changed: a variable, the
	 * configuration or a runtime field. Renderers redraw on a new revision.
	 */
	public final long instrumentRevision() { return instrumentRevision; }

	/**
	 * Runtime write to an existing variable. The kind of a variable never changes here; an equal
	 * value costs nothing and marks nothing.
	 */
	public final void setVariableDynamic(String name,DataValue value) {
		Objects.requireNonNull(value);
		DataValue previous = variables.get(name);
		if (previous == null) throw new EndpointRefusalException(ControlProblem.MISSING_VARIABLE,name);
		// The stored value's kind decides what may replace it, so a value of another kind is
		// refused.
		if (!ValueType.of(previous).accepts(value)) throw new DataValueFormatException("Instrument variable kind changed: " + name);
		// An equal value returns before validation, charging or any revision bump.
		if (value.equals(previous)) return;
		DataValueCodec.validate(value);
		ValueWireCost current = runtimeStateCost();
		// Only this entry's cost changes: the old name-value entry is taken out and the new one is
		// added.
		ValueWireCost proposed = current.minus(PanelWireBudget.valueEntry(name,previous)).plus(PanelWireBudget.valueEntry(name,value));
		// The charge comes before the put, so a refused charge leaves the old value and the
		// revisions in place.
		charge(current,proposed);
		variables.put(name,value);
		variableRevision++;
		instrumentRevision++;
		panel.savedStateChanged();
	}

	/**
	 * Runtime declaration of a new custom variable, as scripts make. On a panel with a bound
	 * definition the grown definition must still fit its transport budget.
	 */
	public final void addCustomVariable(String name,DataValue value) {
		Objects.requireNonNull(value);
		DataValueCodec.checkKey(name);
		DataValueCodec.validate(value);
		// Built-in and custom names share one namespace, and the count limit includes the
		// built-ins.
		if (variables.containsKey(name)) throw new DataValueFormatException("Instrument variable already exists: " + name);
		if (variables.size() >= PanelLimits.MAX_VARIABLES) throw new DataValueFormatException("Instrument variable count exceeds its limit");
		ValueWireCost nameCost = ValueWireCost.textCost(name);
		// The definition gains the declared prototype and one more "var<n>" name entry.
		ValueWireCost grown = panel.grownDefinition(PanelWireBudget.valueEntry(name,prototype(value))
				.plus(nameCost.namedEntry("var" + customNames.size())),ValueWireCost.ZERO);
		ValueWireCost current = runtimeStateCost();
		// The state gains the name-value entry, swaps the cost of n custom-name keys for n + 1,
		// and adds the name's text. With two custom names, the keys var0 and var1 become var0 to
		// var2.
		ValueWireCost proposed = current.plus(PanelWireBudget.valueEntry(name,value))
				.minus(PanelWireBudget.customNameKeySeriesCost(customNames.size()))
				.plus(PanelWireBudget.customNameKeySeriesCost(customNames.size() + 1)).plus(nameCost);
		charge(current,proposed);
		panel.commitDefinition(grown);
		variables.put(name,value);
		customNames.add(name);
		variableRevision++;
		instrumentRevision++;
		panel.savedStateChanged();
		panel.definitionChanged();
	}

	private void charge(ValueWireCost current,ValueWireCost proposed) {
		// Without a ledger, the new total must pass the individual limit by itself; with one, the
		// ledger replaces this control's old cost with the new one. The cached sizes change only
		// after that returns.
		if (stateLedger == null) PanelStateLedger.requireIndividual(proposed);
		else stateLedger.replaceCost(current,proposed);
		stateHeapBytes = proposed.heapBytes();
		stateWireBytes = proposed.wireBytes();
	}

	private void recomputeVariableCost() {
		ValueWireCost cost = variableCost(variables,customNames);
		stateHeapBytes = cost.heapBytes();
		stateWireBytes = cost.wireBytes();
	}

	private static ValueWireCost variableCost(Map<String,DataValue> values,Set<String> custom) {
		// The cost is the "vars" header, every name-value entry, the "customvars" header, the
		// "var<n>" keys and each custom name's text, matching the layout that writeToNBT writes.
		ValueWireCost cost = VARIABLES_HEADER.plus(PanelWireBudget.valueEntries(values)).plus(CUSTOM_HEADER)
				.plus(PanelWireBudget.customNameKeySeriesCost(custom.size()));
		for (String name : custom) cost = cost.plus(ValueWireCost.textCost(name));
		return cost;
	}

	static DataValue prototype(DataValue value) {
		// Gives the default value for the given value's type, which addCustomVariable uses to
		// price the definition.
		return com.cytavo.control.nodes.ValuePrototype.typeDefault(value);
	}

	/**
	 * Checks a complete variable map against the built-in schema: every built-in name present with
	 * an accepted kind. Every other name becomes a custom variable, in map order.
	 */
	public final EditorVariables prepareEditorVariables(Map<String,DataValue> values) {
		// The limit counts built-in and custom names together.
		if (values.size() > PanelLimits.MAX_VARIABLES)
			throw new PanelFormatException(EditError.LIMIT_EXCEEDED,EditPath.of(EditPath.Field.VARIABLES),"Instrument variable count exceeds its limit");
		LinkedHashSet<String> custom = new LinkedHashSet<>();
		for (Map.Entry<String,DataValue> entry : values.entrySet()) {
			try {
				DataValueCodec.checkKey(entry.getKey());
				DataValueCodec.validate(entry.getValue());
			} catch (DataValueFormatException invalid) {
				throw new PanelFormatException(EditError.INVALID_VALUE,EditPath.of(EditPath.Field.VARIABLES).entry(entry.getKey()),"Invalid instrument variable",invalid);
			}
			ValueKey<?> key = builtIn.get(entry.getKey());
			// Any name not declared as built-in is taken as custom, in the map's order.
			if (key == null) custom.add(entry.getKey());
			else if (!key.type().accepts(entry.getValue()))
				throw new PanelFormatException(EditError.INVALID_VALUE,EditPath.of(EditPath.Field.VARIABLES).entry(entry.getKey()),"Built-in variable has the wrong kind");
		}
		// Nothing here changes the control, so a refused map leaves it as it was.
		for (String key : builtIn.keySet())
			if (!values.containsKey(key))
				throw new PanelFormatException(EditError.INVALID_VALUE,EditPath.of(EditPath.Field.VARIABLES).entry(key),"Missing built-in variable");
		return new EditorVariables(values,custom);
	}

	/**
	 * Replaces every variable with a prepared set; only a detached definition takes one.
	 */
	public final void installEditorVariables(EditorVariables prepared) {
		requireDetachedDefinition();
		// The cost is computed and checked before the maps are cleared, so a refusal keeps the
		// current variables.
		ValueWireCost cost = variableCost(prepared.values(),prepared.customNames());
		PanelStateLedger.requireIndividual(cost);
		variables.clear();
		variables.putAll(prepared.values());
		customNames.clear();
		customNames.addAll(prepared.customNames());
		stateHeapBytes = cost.heapBytes();
		stateWireBytes = cost.wireBytes();
		variableRevision++;
		instrumentRevision++;
	}

	public static Map<String,DataValue> readDataMap(CompoundTag tag) {
		return DataValueCodec.decodeMap(tag);
	}

	public static CompoundTag writeDataMap(Map<String,DataValue> values) {
		return DataValueCodec.encodeMap(values);
	}
	//endregion

	//region configuration
	/**
	 * Declares a configuration entry with its default. Only constructors call this.
	 */
	protected final <T extends DataValue> void declareConfig(ValueKey<T> key,T value) {
		if (configKeys.putIfAbsent(key.name(),key) != null)
			throw new IllegalStateException("Duplicate instrument configuration: " + key.name());
		// Configuration has no state cost and is never charged.
		configs.put(key.name(),key.type().check(value));
	}

	public final <T extends DataValue> T getConfig(ValueKey<T> key) {
		DataValue value = configs.get(key.name());
		if (value == null) throw new PanelFormatException(EditError.INVALID_VALUE,EditPath.of(EditPath.Field.CONFIGURATION).entry(key.name()),"Unknown instrument configuration: " + key.name());
		return key.type().check(value);
	}

	public final Map<String,DataValue> getConfigs() {
		return Collections.unmodifiableMap(configs);
	}

	/**
	 * Names absent from the map keep their value; an undeclared name or a wrong kind is refused.
	 * The instrument then checks the whole set, and a refusal leaves the previous configuration.
	 */
	public final void applyConfigs(Map<String,DataValue> replacement) {
		requireDetachedDefinition();
		// Every entry is validated on a copy first, so an unknown name or a wrong kind leaves
		// configs untouched.
		LinkedHashMap<String,DataValue> next = new LinkedHashMap<>(configs);
		for (Map.Entry<String,DataValue> entry : replacement.entrySet()) {
			ValueKey<?> key = configKeys.get(entry.getKey());
			EditPath path = EditPath.of(EditPath.Field.CONFIGURATION).entry(entry.getKey());
			if (key == null) throw new PanelFormatException(EditError.INVALID_VALUE,path,"Unknown instrument configuration: " + entry.getKey());
			if (!key.type().accepts(entry.getValue())) throw new PanelFormatException(EditError.INVALID_VALUE,path,"Instrument configuration has the wrong kind");
			next.put(entry.getKey(),entry.getValue());
		}
		LinkedHashMap<String,DataValue> previous = new LinkedHashMap<>(configs);
		configs.clear();
		configs.putAll(next);
		try {
			// On refusal the previous values are restored and configsChanged runs again, so the
			// instrument's fields match them; the revision moves only on success.
			configsChanged();
		} catch (RuntimeException refused) {
			configs.clear();
			configs.putAll(previous);
			configsChanged();
			throw refused;
		}
		instrumentRevision++;
	}

	/**
	 * Reads the configuration into the instrument's fields and rejects values outside their
	 * ranges. Runs after every accepted configuration change.
	 */
	protected void configsChanged() { }
	//endregion

	//region links and graphs
	/**
	 * Tag names are checked where a document is decoded, so an editor may hold one it would still
	 * refuse to send.
	 */
	public final void setLink(String tag,BlockPos position) {
		requireDetachedDefinition();
		Objects.requireNonNull(tag);
		// Only a new tag counts toward the limit, so an existing tag can be replaced even at the
		// limit. Positions are stored through immutable(), so a mutable position passed in cannot
		// change them later.
		if (!links.containsKey(tag) && links.size() >= PanelLimits.MAX_LINKS)
			throw new PanelFormatException(EditError.LIMIT_EXCEEDED,EditPath.of(EditPath.Field.LINKS),"Instrument link count exceeds its limit");
		links.put(tag,position.immutable());
	}

	public final void replaceLinks(Map<String,BlockPos> replacement) {
		requireDetachedDefinition();
		// The limit is checked before clearing, so a refused map keeps the old links.
		if (replacement.size() > PanelLimits.MAX_LINKS)
			throw new PanelFormatException(EditError.LIMIT_EXCEEDED,EditPath.of(EditPath.Field.LINKS),"Instrument link count exceeds its limit");
		links.clear();
		replacement.forEach((tag,position) -> links.put(tag,position.immutable()));
	}

	/**
	 * A null graph removes the event's graph. A graph must belong to this control; it takes the
	 * given mode and event.
	 */
	public final void setGraph(NodeSystem.GraphMode mode,String event,@Nullable NodeSystem graph) {
		requireDetachedDefinition();
		Objects.requireNonNull(mode);
		ControlEvents.definition(event);
		Map<String,NodeSystem> target = mode == NodeSystem.GraphMode.SEND ? sendGraphs : receiveGraphs;
		if (graph == null) {
			// A removed graph is unbound from the owner block entity.
			NodeSystem removed = target.remove(event);
			if (removed != null) removed.bindOwner(null);
			return;
		}
		if (graph.parent != this) throw new IllegalArgumentException("Graph belongs to another control");
		// As with links, only a new event counts toward the limit.
		if (!target.containsKey(event) && target.size() >= PanelLimits.MAX_NODES)
			throw new PanelFormatException(EditError.LIMIT_EXCEEDED,EditPath.of(mode == NodeSystem.GraphMode.SEND ? EditPath.Field.SEND_GRAPHS : EditPath.Field.RECEIVE_GRAPHS),"Instrument graph count exceeds its limit");
		graph.configureContext(mode,event);
		NodeSystem previous = target.put(event,graph);
		// The replaced graph is unbound, unless it is the same object being set again.
		if (previous != null && previous != graph) previous.bindOwner(null);
		graph.bindOwner(panel.owner());
	}

	final void bindOwner(@Nullable BlockEntity owner) {
		sendGraphs.values().forEach(graph -> graph.bindOwner(owner));
		receiveGraphs.values().forEach(graph -> graph.bindOwner(owner));
	}
	//endregion

	//region budget
	/**
	 * A control is attached while it holds a state ledger, and its definition is then fixed.
	 */
	public final void requireDetachedDefinition() {
		if (stateLedger != null) throw new IllegalStateException("Attached control definition is immutable");
	}

	@Override
	public final ValueWireCost runtimeStateCost() {
		return new ValueWireCost(stateHeapBytes,stateWireBytes);
	}

	@Override
	public final void bindStateLedger(@Nullable PanelStateLedger ledger) {
		// The new ledger is charged before the old one releases, so if adding throws, the old
		// binding and its charge remain.
		if (stateLedger == ledger) return;
		ValueWireCost cost = runtimeStateCost();
		if (ledger != null) ledger.addCost(cost);
		if (stateLedger != null) stateLedger.releaseCost(cost);
		stateLedger = ledger;
	}
	//endregion

	//region runtime problems
	public final long runtimeProblemRevision() { return problemRevision; }

	public final void reportRuntimeProblem(UUID node,String graph,String event,int receiver,GraphEvaluationException problem) {
		record(node,graph,event,receiver,problem.code(),problem.detail());
	}

	public final void reportRuntimeProblem(UUID node,String graph,String event,int receiver,EndpointRefusalException refusal) {
		record(node,graph,event,receiver,refusal.code(),refusal.detail());
	}

	/**
	 * One problem is kept per node, graph and receiver; a newer one replaces it. A problem that
	 * does not fit the panel's diagnostic budget or count is only counted as omitted.
	 */
	private void record(UUID node,String graph,String event,int receiver,ControlProblem code,String detail) {
		// Every report takes a new revision, even one that ends up omitted.
		long revision = ++problemRevision;
		RuntimeProblem problem;
		try {
			problem = new RuntimeProblem(node,graph,event,receiver,code,detail);
		} catch (PanelFormatException unrepresentable) {
			omittedProblems++;
			return;
		}
		ProblemKey key = new ProblemKey(node,graph,receiver);
		Diagnostic previous = problems.get(key);
		ValueWireCost cost = PanelWireBudget.problemPayloadCost(problem);
		// Replacing a problem under an existing key keeps the count, while a new key adds one.
		int count = problems.size() + (previous == null ? 1 : 0);
		// While this control is in panel.controls, the panel total already includes its
		// diagnostics, so they are removed before the proposed ones are added. Otherwise the panel
		// total contains none of them.
		ValueWireCost others = panel.controls.contains(this) ? panel.diagnosticCost().minus(diagnosticCost()) : panel.diagnosticCost();
		ValueWireCost total = others.plus(diagnosticCost(count,problemPayloads(previous).plus(cost)));
		// The count follows the same rule, so a control not yet in the panel adds its current
		// problems. For example, an attached control holding 2 of the panel's 5 problems checks 6
		// for a new key and 5 for a replacement.
		if (panel.problemCount() + (panel.controls.contains(this) ? 0 : problems.size()) + (previous == null ? 1 : 0) > PanelLimits.MAX_RUNTIME_PROBLEMS || !PanelWireBudget.acceptsDiagnostics(total)) {
			omittedProblems++;
			return;
		}
		// A put on an existing key keeps the key's place in the order and replaces its diagnostic.
		problems.put(key,new Diagnostic(problem,revision,cost));
	}

	private ValueWireCost problemPayloads(@Nullable Diagnostic without) {
		ValueWireCost sum = ValueWireCost.ZERO;
		// Comparing by identity skips the one diagnostic being replaced.
		for (Diagnostic diagnostic : problems.values()) if (diagnostic != without) sum = sum.plus(diagnostic.cost());
		return sum;
	}

	private static ValueWireCost diagnosticCost(int count,ValueWireCost payloads) {
		return PanelWireBudget.problemKeySeriesCost(count).plus(payloads);
	}

	/**
	 * The "problem<n>" entries this control adds to the runtime state.
	 */
	final ValueWireCost diagnosticCost() {
		return diagnosticCost(problems.size(),problemPayloads(null));
	}

	final int problemCount() { return problems.size(); }

	/**
	 * A graph that ran without failing clears what it and its function bodies reported for that
	 * receiver before it started; problems recorded meanwhile stay.
	 */
	public final void runtimeGraphSucceeded(String graph,int receiver,long startedRevision) {
		// The slash keeps a graph such as "ticker" from matching "tick", while function bodies
		// under "tick/" are cleared along with "tick".
		String nested = graph + "/";
		Iterator<Map.Entry<ProblemKey,Diagnostic>> iterator = problems.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<ProblemKey,Diagnostic> entry = iterator.next();
			ProblemKey key = entry.getKey();
			// Problems with a revision above startedRevision were reported during this run, so
			// they are kept.
			if (key.receiver() == receiver && entry.getValue().revision() <= startedRevision
					&& (key.graph().equals(graph) || key.graph().startsWith(nested)))
				iterator.remove();
		}
		// The omitted count resets only once no problem is left.
		if (problems.isEmpty()) omittedProblems = 0;
	}

	public final List<RuntimeProblem> runtimeProblems() {
		List<RuntimeProblem> result = new ArrayList<>(problems.size());
		for (Diagnostic diagnostic : problems.values()) result.add(diagnostic.problem());
		return Collections.unmodifiableList(result);
	}

	public final long omittedRuntimeProblems() { return omittedProblems; }
	//endregion

	//region persistence
	/**
	 * Instrument fields that change while the panel runs (animation levels, samples). They are
	 * persisted with the control and sent in the client state.
	 */
	protected void writeRuntimeState(CompoundTag tag) { }
	protected void readRuntimeState(CompoundTag tag) { }

	/**
	 * The runtime fields' own cost, as counted in the client state.
	 */
	final ValueWireCost runtimeFieldsCost() {
		// The cost is measured by writing the runtime fields into a scratch tag, so it always
		// matches what writeRuntimeState emits.
		CompoundTag tag = new CompoundTag();
		writeRuntimeState(tag);
		return PanelWireBudget.runtimeExtraFields(tag);
	}

	/**
	 * Writes the same layout that a panel document encodes for an instrument, with live values
	 * and runtime state.
	 */
	public CompoundTag writeToNBT(CompoundTag tag) {
		tag.putString("id",id.toString());
		tag.putString("name",registryName);
		tag.putString("myName",name);
		tag.putFloat("X",posX);
		tag.putFloat("Y",posY);
		tag.put("vars",writeDataMap(variables));
		tag.put("configs",writeDataMap(configs));
		CompoundTag custom = new CompoundTag();
		int index = 0;
		// Names are written as var0, var1 and so on in customNames order, and readFromNBT reads
		// them back by these keys.
		for (String key : customNames) custom.putString("var" + index++,key);
		tag.put("customvars",custom);
		CompoundTag targets = new CompoundTag();
		// Each link is stored as an int array of x, y and z.
		links.forEach((tagName,position) -> targets.putIntArray(tagName,new int[]{position.getX(),position.getY(),position.getZ()}));
		tag.put("taglnk",targets);
		tag.put("SN",writeGraphs(sendGraphs));
		tag.put("RN",writeGraphs(receiveGraphs));
		// Runtime fields go into the same top-level compound as the keys above.
		writeRuntimeState(tag);
		return tag;
	}

	private static CompoundTag writeGraphs(Map<String,NodeSystem> graphs) {
		CompoundTag tag = new CompoundTag();
		graphs.forEach((event,graph) -> tag.put(event,graph.writeToNBT(new CompoundTag())));
		return tag;
	}

	/**
	 * Configuration is read first, then the variables, then the graphs, whose variable nodes need
	 * the variables to exist.
	 */
	public void readFromNBT(CompoundTag tag,PanelReadBudget budget) {
		requireDetachedDefinition();
		// Each setter below checks detachment and its own limits, so a failure partway leaves the
		// steps before it applied.
		setId(PanelTagRead.uuid(tag,"id"));
		setName(PanelTagRead.text(tag,"myName",PanelLimits.MAX_TEXT_LENGTH));
		setPosition(PanelTagRead.number(tag,"X"),PanelTagRead.number(tag,"Y"));
		applyConfigs(readValues(tag,"configs",EditPath.Field.CONFIGURATION));
		CompoundTag customTag = PanelTagRead.compound(tag,"customvars");
		// The count is checked before any name is read.
		if (customTag.size() > PanelLimits.MAX_VARIABLES)
			throw new PanelFormatException(EditError.LIMIT_EXCEEDED,EditPath.of(EditPath.Field.CUSTOM_VARIABLES),"Too many custom variables");
		LinkedHashSet<String> custom = new LinkedHashSet<>();
		for (int index = 0; index < customTag.size(); index++)
			if (!custom.add(PanelTagRead.text(customTag,"var" + index,PanelLimits.MAX_KEY_LENGTH)))
				throw new PanelFormatException(EditError.INVALID_VALUE,EditPath.of(EditPath.Field.CUSTOM_VARIABLES),"Duplicate custom variable");
		EditorVariables prepared = prepareEditorVariables(readValues(tag,"vars",EditPath.Field.VARIABLES));
		// The custom names taken from the vars map must equal the declared var<n> names as a set.
		// Order is not compared, and the installed order is the vars map's.
		if (!prepared.customNames().equals(custom))
			throw new PanelFormatException(EditError.INVALID_VALUE,EditPath.of(EditPath.Field.CUSTOM_VARIABLES),"Custom variable declarations differ from their code-owned schema");
		try {
			installEditorVariables(prepared);
		} catch (EndpointRefusalException refused) {
			throw new PanelFormatException(EditError.LIMIT_EXCEEDED,EditPath.of(EditPath.Field.VARIABLES),"Saved instrument variables exceed the persisted-state budget",refused);
		}
		CompoundTag linksTag = PanelTagRead.compound(tag,"taglnk");
		LinkedHashMap<String,BlockPos> loadedLinks = new LinkedHashMap<>();
		for (String key : linksTag.keySet()) {
			int[] xyz = PanelTagRead.integers(linksTag,key);
			if (xyz.length != 3)
				throw new PanelFormatException(EditError.INVALID_VALUE,EditPath.of(EditPath.Field.LINKS).entry(key),"Invalid link position");
			loadedLinks.put(key,new BlockPos(xyz[0],xyz[1],xyz[2]));
		}
		replaceLinks(loadedLinks);
		// Runtime fields are read before the graphs are rebuilt.
		readRuntimeState(tag);
		// The keys are copied first, because removing a graph changes the map being walked.
		for (String event : List.copyOf(sendGraphs.keySet())) setGraph(NodeSystem.GraphMode.SEND,event,null);
		for (String event : List.copyOf(receiveGraphs.keySet())) setGraph(NodeSystem.GraphMode.RECEIVE,event,null);
		readGraphs(PanelTagRead.compound(tag,"SN"),NodeSystem.GraphMode.SEND,budget);
		readGraphs(PanelTagRead.compound(tag,"RN"),NodeSystem.GraphMode.RECEIVE,budget);
	}

	private void readGraphs(CompoundTag table,NodeSystem.GraphMode mode,PanelReadBudget budget) {
		EditPath.Field field = mode == NodeSystem.GraphMode.SEND ? EditPath.Field.SEND_GRAPHS : EditPath.Field.RECEIVE_GRAPHS;
		if (table.size() > PanelLimits.MAX_NODES)
			throw new PanelFormatException(EditError.LIMIT_EXCEEDED,EditPath.of(field),"Too many instrument graphs");
		for (String event : table.keySet()) {
			try {
				NodeSystem graph = new NodeSystem(this,mode,event);
				// The graph is attached and given its mode and event before its contents are read.
				setGraph(mode,event,graph);
				graph.readFromNBT(PanelTagRead.compound(table,event),budget);
			} catch (PanelFormatException invalid) {
				// Errors get this graph's path as a prefix, so they point at the failing event.
				throw invalid.prefixed(EditPath.of(field).entry(event));
			}
		}
	}

	private static Map<String,DataValue> readValues(CompoundTag tag,String name,EditPath.Field field) {
		try {
			return readDataMap(PanelTagRead.compound(tag,name));
		} catch (DataValueFormatException invalid) {
			throw new PanelFormatException(EditError.INVALID_VALUE,EditPath.of(field),"Invalid instrument value map",invalid);
		}
	}

	/**
	 * One control's part of the client state: variables, problems and runtime fields.
	 */
	final CompoundTag writeClientState(CompoundTag tag) {
		// Problems are written as problem0, problem1 and so on in insertion order, and
		// readClientState reads them back by index.
		tag.put("vars",writeDataMap(variables));
		CompoundTag encoded = new CompoundTag();
		int index = 0;
		for (Diagnostic diagnostic : problems.values()) encoded.put("problem" + index++,PanelWireBudget.problemTag(diagnostic.problem()));
		tag.put("problems",encoded);
		tag.putLong("omittedProblems",omittedProblems);
		writeRuntimeState(tag);
		return tag;
	}

	/**
	 * The client copy takes variables, problems and runtime fields as the server sent them.
	 */
	final void readClientState(CompoundTag tag) {
		// Variables and problems are decoded and checked before any of the control's maps change.
		EditorVariables prepared = prepareEditorVariables(readValues(tag,"vars",EditPath.Field.VARIABLES));
		CompoundTag encoded = PanelTagRead.compound(tag,"problems");
		if (encoded.size() > PanelLimits.MAX_RUNTIME_PROBLEMS)
			throw new PanelFormatException(EditError.LIMIT_EXCEEDED,EditPath.of(EditPath.Field.DOCUMENT),"Too many runtime problems");
		LinkedHashMap<ProblemKey,Diagnostic> received = new LinkedHashMap<>();
		for (int index = 0; index < encoded.size(); index++) {
			CompoundTag problemTag = PanelTagRead.compound(encoded,"problem" + index);
			RuntimeProblem problem = new RuntimeProblem(PanelTagRead.uuid(problemTag,"node"),
					PanelTagRead.text(problemTag,"graph"),PanelTagRead.text(problemTag,"event"),
					PanelTagRead.integer(problemTag,"receiver"),ControlProblem.fromId(PanelTagRead.text(problemTag,"code")),
					PanelTagRead.text(problemTag,"detail"));
			received.put(new ProblemKey(problem.nodeId(),problem.graph(),problem.receiverIndex()),
					new Diagnostic(problem,0,PanelWireBudget.problemPayloadCost(problem)));
		}
		long omitted = PanelTagRead.longValue(tag,"omittedProblems");
		readRuntimeState(tag);
		// installEditorVariables throws while a ledger is bound, so only a detached client copy
		// can take this state.
		installEditorVariables(prepared);
		problems.clear();
		problems.putAll(received);
		omittedProblems = omitted;
		instrumentRevision++;
	}
	//endregion
}
