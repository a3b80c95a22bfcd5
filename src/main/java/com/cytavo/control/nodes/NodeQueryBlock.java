/*
 * Reads a named query field from the controllable block registered under a tag in the control's
 * taggedLinks, and publishes it on one output port. setQuery holds the whole configuration: the
 * tag, the field name, and a prototype whose type default shapes the port. A blank field name
 * reverts the port to any-typed with a float default. Saving stores the tag under "blockPos", the
 * field name, and the port default as "queryType"; loading routes them back through setQuery.
 * Results are not cached, so each compute resolves the tag, the provider and the field again.
 */
package com.cytavo.control.nodes;

import com.cytavo.control.Control;
import com.cytavo.control.ControlEventSystem;
import com.cytavo.control.ControlProblem;
import com.cytavo.control.ControlProvider;
import com.cytavo.control.NodeSystem;
import com.cytavo.control.OutputPort;
import com.cytavo.control.PanelTagRead;
import com.cytavo.control.ValueType;
import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueFloat;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

public class NodeQueryBlock extends Node {
	private OutputPort<?> queryOutput;
	private final Control ctrl;
	private String tag = "";
	/**
	 * An empty field name, like an empty tag, makes compute fault as unconfigured.
	 */
	private String dataName = "";

	public NodeQueryBlock(float x, float y, Control ctrl) {
		super(x, y);
		this.ctrl = ctrl;
		this.queryOutput = this.output("Output",ValueType.ANY,new DataValueFloat(0));
		editorElements = 2;
		recalcSize();
	}

	@Override
	public String type() {
		return "queryBlock";
	}

	@Override
	public CompoundTag writeToNBT(CompoundTag nbt,NodeSystem sys) {
		nbt.putString("blockPos",this.tag);
		nbt.putString("dataName",this.dataName);
		// The port's default value is saved so that loading can rebuild a port of the same type.
		nbt.put("queryType",this.queryOutput.defaultValue().writeToNBT());
		return super.writeToNBT(nbt,sys);
	}

	@Override
	public void readFromNBT(CompoundTag nbt,NodeSystem sys) {
		this.requireDetachedDefinition();
		// Loading goes through setQuery, so stored values get the same normalization and port
		// rebuild as edits.
		this.setQuery(PanelTagRead.text(nbt,"blockPos",128),PanelTagRead.text(nbt,"dataName",128),DataValue.newFromNBT(PanelTagRead.compound(nbt,"queryType")));
		super.readFromNBT(nbt,sys);
	}

	@Override
	protected boolean cacheResult() {
		return false; // Don't cache result here
	}

	@Override
	protected void compute() {
		if (dataName.isEmpty() || tag.isEmpty())
			throw super.fault(ControlProblem.UNCONFIGURED, this.tag+","+this.dataName);
		if (!ctrl.taggedLinks.containsKey(tag)) {
			throw super.fault(ControlProblem.MISSING_ENDPOINT, this.tag);
		}
		BlockPos selected = ctrl.taggedLinks.get(tag);
		// The position registered for the tag is resolved to a provider through the event system
		// of the panel parent's world.
		ControlProvider provider = ControlEventSystem.get(ctrl.panel.parent.getControlWorld()).getControllable(selected);
		if (provider == null) {
			throw super.fault(ControlProblem.MISSING_ENDPOINT, this.tag);
		}
		DataValue value = (DataValue) provider.getQueryData().get(this.dataName);
		if (value == null)
			throw super.fault(ControlProblem.MISSING_QUERY, this.dataName);
		ValuePrototype.publishDynamic(this.queryOutput, value);
	}

	public String queryLink() {
		return this.tag;
	}

	public String dataName() {
		return this.dataName;
	}

	public DataValue queryPrototype() {
		return this.queryOutput.defaultValue();
	}

	/**
	 * Updates the provider tag, query field and output prototype of this node.
	 * @param tag provider endpoint identifier
	 * @param dataName provider query field; blank clears the output to the any-value default
	 * @param prototype query payload prototype; ignored while {@code dataName} is blank
	 * @return this query node
	 */
	public NodeQueryBlock setQuery(String tag, String dataName, DataValue prototype) {
		this.requireDetachedDefinition();
		Objects.requireNonNull(tag);
		Objects.requireNonNull(dataName);
		Objects.requireNonNull(prototype);
		// While the field name is blank, the given prototype is discarded and DataValueFloat(0) is
		// used instead.
		prototype = dataName.isEmpty() ? new DataValueFloat(0): ValuePrototype.typeDefault(prototype);
		final boolean changed = !this.tag.equals(tag) || !this.dataName.equals(dataName)
				|| this.queryOutput.type != prototype.getType()
				|| !this.queryOutput.defaultValue().equals(prototype);
		// Identical settings return without rebuilding the port or reporting a saved-state change.
		if (!changed) return this;
		this.tag = tag;
		this.dataName = dataName;

		this.resetOutputs();
		this.queryOutput = dataName.isEmpty() ? this.output("Output",ValueType.ANY,new DataValueFloat(0)) : this.outputDynamic("Output",prototype);
		this.resetEvaluation();
		if (changed) this.savedStateChanged();
		return this;
	}

	public NodeQueryBlock setData(String tag) {
		// Keeps only a tag and clears the field: setData("pump") becomes setQuery("pump", "",
		// float 0), which leaves an any-typed port.
		return this.setQuery(tag,"",new DataValueFloat(0));
	}
}
