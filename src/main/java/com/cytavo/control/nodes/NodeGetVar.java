/*
 * Reads one named variable, either from the panel's global variables or from the control's own
 * variables, and publishes it on a single output port whenever the node is computed. The port
 * starts as an any-typed port with a float default. setData, bindVariable and readFromNBT change
 * the name and scope, and they rebuild the port when its type no longer matches the variable.
 * Results are not cached, so each evaluation looks the variable up again. setData reports changes
 * through savedStateChanged, and bindVariable always does.
 */
package com.cytavo.control.nodes;

import com.cytavo.control.Control;
import com.cytavo.control.ControlProblem;
import com.cytavo.control.NodeSystem;
import com.cytavo.control.OutputPort;
import com.cytavo.control.PanelFormatException;
import com.cytavo.control.PanelTagRead;
import com.cytavo.control.ValueKey;
import com.cytavo.control.ValueType;
import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueFloat;

import net.minecraft.nbt.CompoundTag;

public class NodeGetVar extends Node {
	private OutputPort<?> variableOutput;
	private final Control ctrl;
	/**
	 * When true, lookups use ctrl.panel.globalVars; when false, they use ctrl.vars.
	 */
	private boolean global;
	/**
	 * An empty name means the node is unconfigured: compute faults, and refreshVariableReference
	 * falls back to the any-typed port.
	 */
	private String varName = "";

	public NodeGetVar(float x, float y, Control ctrl) {
		super(x, y);
		this.ctrl = ctrl;
		this.variableOutput = this.output("Output", ValueType.ANY, new DataValueFloat(0));
		editorElements = 2;
		recalcSize();
	}

	@Override
	public String type() {
		return "getVar";
	}

	@Override
	public CompoundTag writeToNBT(CompoundTag tag,NodeSystem sys) {
		tag.putBoolean("global",this.global);
		tag.putString("varName",this.varName);
		return super.writeToNBT(tag,sys);
	}

	@Override
	public void readFromNBT(CompoundTag tag,NodeSystem sys) {
		this.requireDetachedDefinition();
		this.global = PanelTagRead.bool(tag,"global");
		this.varName = PanelTagRead.text(tag,"varName",128);
		// The stored name and scope must name an existing variable, or this throws
		// PanelFormatException before the base class reads its part of the tag.
		this.refreshVariableReference();
		super.readFromNBT(tag,sys);
	}

	@Override
	protected boolean cacheResult() {
		// Each evaluation therefore reads the variable's current value rather than an earlier
		// snapshot.
		return false; // Don't cache result here
	}

	@Override
	protected void compute() {
		if (this.varName.isEmpty())
			throw super.fault(ControlProblem.UNCONFIGURED, "varName");
		DataValue value = this.global?this.ctrl.panel.globalVars.get(this.varName):this.ctrl.vars.get(this.varName);
		if (value == null)
			throw super.fault(ControlProblem.MISSING_VARIABLE, this.varName);
		ValuePrototype.publishDynamic(this.variableOutput, value);
	}

	public String variableName() {
		return this.varName;
	}

	public boolean global() {
		return this.global;
	}

	public <T extends DataValue> OutputPort<T> bindVariable(ValueKey<T> key, boolean global) {
		this.requireDetachedDefinition();
		final DataValue current = global ? this.ctrl.panel.globalVars.get(key.name()) : this.ctrl.vars.get(key.name());
		// The current value is checked against the key's type before varName, global or the port
		// are touched.
		key.type().check(current);
		this.varName = key.name();
		this.global = global;
		this.resetOutputs();
		// The port's initial value is the type default of the key's initial value, checked again
		// against the key's type.
		T safeInitial = key.type().check(ValuePrototype.typeDefault(key.initial()));
		final OutputPort<T> bound = this.output("Output", key.type(), safeInitial);
		this.variableOutput = bound;
		this.resetEvaluation();
		this.savedStateChanged();
		return bound;
	}

	public NodeGetVar setData(String varName, boolean global) {
		this.requireDetachedDefinition();
		// An empty name skips the lookup, so setData("", g) clears the binding without needing any
		// variable to exist.
		DataValue value = varName.isEmpty()?null:(global?this.ctrl.panel.globalVars.get(varName):this.ctrl.vars.get(varName));
		if (!varName.isEmpty() && value == null)
			throw new PanelFormatException("Unknown variable: " + varName);
		// This is compared before the fields are overwritten; the refresh below can still report a
		// change when only the variable's type moved.
		boolean changed = !this.varName.equals(varName) || this.global != global;
		this.varName = varName;
		this.global = global;
		changed |= this.refreshVariableReference();
		if (changed)
			this.savedStateChanged();
		return this;
	}

	/**
	 * Returns true only when the output port was replaced, so setData knows whether the saved
	 * state changed.
	 */
	private boolean refreshVariableReference() {
		if (this.varName.isEmpty()) {
			// The port is already the unconfigured any-typed one, so nothing is rebuilt and no
			// change is reported.
			if (this.variableOutput.valueType == ValueType.ANY)
				return false;
			this.resetOutputs();
			this.variableOutput = this.output("Output", ValueType.ANY, new DataValueFloat(0));
			return true;
		}
		final DataValue value = this.global ? this.ctrl.panel.globalVars.get(this.varName) : this.ctrl.vars.get(this.varName);
		if (value == null)
			throw new PanelFormatException("Unknown variable: " + this.varName);
		// The port is kept only when its type and the variable's type each accept the other; a
		// failure in either direction rebuilds it from the variable's type default.
		final boolean changed = !this.variableOutput.valueType.accepts(ValueType.of(value))
				|| !ValueType.of(value).accepts(this.variableOutput.valueType);
		if (changed) {
			this.resetOutputs();
			this.variableOutput = this.outputDynamic("Output", ValuePrototype.typeDefault(value));
		}
		return changed;
	}
}
