/*
 * Assigns the value on its Input port to a named variable, held either in the control's own vars
 * or in the panel's globalVars, when doOutput runs. An optional When boolean input gates the
 * write, and guarded() reports whether that port exists. The Input port's type follows the
 * selected variable: setData, bindVariable, readFromNBT and setGuarded all rebuild ports through
 * replaceValue, which recreates Input and re-adds any existing When port with its old connection.
 * At run time the write is refused unless the variable exists and its current value has the same
 * type as the input.
 */
package com.cytavo.control.nodes;

import com.cytavo.control.Control;
import com.cytavo.control.ControlProblem;
import com.cytavo.control.ControlProvider;
import com.cytavo.control.InputPort;
import com.cytavo.control.NodeSystem;
import com.cytavo.control.PanelFormatException;
import com.cytavo.control.PanelTagRead;
import com.cytavo.control.PortEdits;
import com.cytavo.control.TruthInputPort;
import com.cytavo.control.ValueKey;
import com.cytavo.control.ValueType;
import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueBoolean;
import com.cytavo.control.types.DataValueFloat;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

import org.jspecify.annotations.Nullable;

/**
 * Writes its data input into a local or global variable, optionally only while a guard input is true.
 */
public class NodeSetVar extends NodeOutput {

	private InputPort<?> variableInput;
	private @Nullable InputPort<DataValueBoolean> when; // Input que é true quando deve se executar a atribuição (quando existe, guarded() é true)
	private final Control ctrl;
	private boolean global;
	/**
	 * Empty means unconfigured: doOutput faults, and refreshVariableReference resets Input to ANY.
	 */
	private String varName = "";

	public NodeSetVar(float x, float y, Control ctrl) {
		super(x, y);
		this.ctrl = ctrl;
		// Input starts as ANY with a float default until a variable is selected.
		variableInput = input("Input", ValueType.ANY, new DataValueFloat(0));
		editorElements = 3;
		recalcSize();
	}

	@Override
	public String type() {
		return "setVar";
	}

	@Override
	public CompoundTag writeToNBT(CompoundTag tag, NodeSystem sys) {
		tag.putBoolean("global", global);
		tag.putString("varName", varName);
		tag.putBoolean("guarded", guarded());
		return super.writeToNBT(tag, sys);
	}

	@Override
	public void readFromNBT(CompoundTag tag, NodeSystem sys) {
		requireDetachedDefinition();
		// All three values are read before any port is touched, so a read that throws leaves the
		// node as it was.
		boolean incomingGlobal = PanelTagRead.bool(tag, "global");
		String incomingName = PanelTagRead.text(tag, "varName", 128);
		boolean incomingGuarded = PanelTagRead.bool(tag, "guarded");
		// Drop the guard and the old input connection before applying the loaded reference.
		setGuarded(false);
		PortEdits.disconnect(variableInput);
		global = incomingGlobal;
		varName = incomingName;
		// Runs with When already removed, so this rebuild carries no old guard; false keeps
		// Input's default when its type already matches, and a name missing from the chosen scope
		// throws PanelFormatException.
		refreshVariableReference(false);
		// The guard is added back only after Input has its final type, as a fresh port with a TRUE
		// default.
		setGuarded(incomingGuarded);
		super.readFromNBT(tag, sys);
	}

	@Override
	public boolean doOutput(ControlProvider from, Map<String, NodeSystem> sendNodeMap, Map<String, BlockPos> links) {
		// A false guard skips the write but still reports success.
		if (when != null && !when.read().value())
			return true;
		if (varName.isEmpty())
			throw fault(ControlProblem.UNCONFIGURED, "varName");

		// The input must have the same type as the variable's current value.
		DataValue input = variableInput.read();
		DataValue previous = global ? ctrl.panel.globalVars.get(varName) : ctrl.vars.get(varName);
		if (previous == null)
			throw fault(ControlProblem.MISSING_VARIABLE, varName);
		// Example: a variable holding a number rejects a boolean input with TYPE_MISMATCH instead
		// of taking on the new type.
		if (previous.getType() != input.getType())
			throw fault(ControlProblem.TYPE_MISMATCH, varName);
		if (global) ctrl.panel.setVar(varName, input);
		else ctrl.setVariableDynamic(varName, input);
		return true;
	}

	public String variableName() { return varName; }
	public boolean global() { return global; }
	public boolean guarded() { return when != null; }

	public InputPort<DataValueBoolean> when() {
		if (when == null) throw new PanelFormatException("Variable assignment is not guarded");
		return when;
	}

	public NodeSetVar setGuarded(boolean guarded) {
		requireDetachedDefinition();
		// Repeated calls return early, so size, evaluation and saved state are touched only on a
		// real change.
		if (guarded == guarded()) return this;
		if (guarded) when = input("When", ValueType.BOOLEAN, DataValueBoolean.TRUE);
		else removeGuard(variableInput);
		recalcSize();
		resetEvaluation();
		savedStateChanged();
		return this;
	}

	private <T extends DataValue> void removeGuard(InputPort<T> previous) {
		InputPort<DataValueBoolean> previousWhen = when;
		// when is cleared before replaceValue runs, so the rebuild does not re-create the guard;
		// Input is rebuilt with its own type and default, and its incoming edge is copied before
		// the old port is disconnected.
		when = null;
		if (previousWhen != null) PortEdits.disconnect(previousWhen);
		InputPort<T> replacement = replaceValue(new ValuePrototype<>(previous.valueType, previous.defaultValue()));
		restoreEdge(replacement, previous);
		PortEdits.disconnect(previous);
	}

	public TruthInputPort bindLogicalVariable(ValueKey<DataValueBoolean> key, boolean global) {
		// The cast relies on replaceValue building Input through ValuePrototype.logicalInput,
		// which uses inputTruth for BOOLEAN types.
		return (TruthInputPort)bindVariable(key, global);
	}

	public <T extends DataValue> InputPort<T> bindVariable(
			ValueKey<T> key,
			boolean global
	) {
		requireDetachedDefinition();
		DataValue current = global ? ctrl.panel.globalVars.get(key.name()) : ctrl.vars.get(key.name());
		// The variable's current value must pass the key's type check before the name, scope or
		// ports change.
		key.type().check(current);
		varName = key.name();
		this.global = global;
		PortEdits.disconnect(variableInput);
		// Unlike setData, Input is rebuilt here even when its type already matches, taking the
		// key's initial value as its default.
		InputPort<T> bound = replaceValue(new ValuePrototype<>(key.type(), key.initial()));
		resetEvaluation();
		savedStateChanged();
		return bound;
	}

	public NodeSetVar setData(String varName, boolean global) {
		requireDetachedDefinition();
		// An empty name is allowed and clears the selection; any other name must exist in the
		// chosen scope.
		DataValue selected = varName.isEmpty() ? null : global
				? ctrl.panel.globalVars.get(varName)
				: ctrl.vars.get(varName);
		if (!varName.isEmpty() && selected == null)
			throw new PanelFormatException("Unknown variable: " + varName);
		boolean changed = !this.varName.equals(varName) || this.global != global;
		this.varName = varName;
		this.global = global;
		// true means a matching Input takes the variable's current value as its default, so
		// choosing a number variable holding 5 makes 5 the default.
		refreshVariableReference(true);
		if (changed) savedStateChanged();
		return this;
	}

	private void refreshVariableReference(boolean initializeDefault) {
		if (varName.isEmpty()) {
			if (variableInput.valueType != ValueType.ANY) {
				PortEdits.disconnect(variableInput);
				replaceValue(new ValuePrototype<>(ValueType.ANY, new DataValueFloat(0f)));
			}
			return;
		}
		DataValue value = global ? ctrl.panel.globalVars.get(varName) : ctrl.vars.get(varName);
		if (value == null) throw new PanelFormatException("Unknown variable: " + varName);
		// The types must accept each other in both directions to count as the same; otherwise
		// Input is rebuilt with the variable's value as prototype.
		if (variableInput.valueType.accepts(ValueType.of(value)) && ValueType.of(value).accepts(variableInput.valueType)) {
			if (initializeDefault) PortEdits.setDefault(variableInput, value);
			return;
		}
		// Old connections are dropped because the rebuilt port has a different type.
		PortEdits.disconnect(variableInput);
		replaceValue(ValuePrototype.of(value));
	}

	private <T extends DataValue> InputPort<T> replaceValue(ValuePrototype<T> selected) {
		// resetInputs removes every input, When included, so the old guard is captured first and
		// re-added with its default and source edge.
		InputPort<DataValueBoolean> previousWhen = when;
		resetInputs();
		InputPort<T> bound = ValuePrototype.logicalInput(this, "Input", selected.type(), selected.initial());
		variableInput = bound;
		when = null;
		if (previousWhen != null) {
			when = input("When", ValueType.BOOLEAN, previousWhen.defaultValue());
			restoreEdge(when, previousWhen);
		}
		recalcSize();
		return bound;
	}

	/**
	 * Copies only the source node, its output index and the drawsLine flag; an unconnected port
	 * needs nothing copied.
	 */
	private static void restoreEdge(InputPort<?> target, InputPort<?> previous) {
		var source = previous.sourceNode();
		if (source == null) return;
		PortEdits.connect(target, source, previous.sourceIndex(), previous.drawsLine());
	}

}
