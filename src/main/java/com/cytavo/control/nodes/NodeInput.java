package com.cytavo.control.nodes;

import com.cytavo.control.ControlProblem;
import com.cytavo.control.NodeSystem;
import com.cytavo.control.OutputPort;
import com.cytavo.control.PanelFormatException;
import com.cytavo.control.PanelTagRead;
import com.cytavo.control.ValueKey;
import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueFloat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;

/**
 * Entry node for an event. declared holds one output per field, and currentValues holds the
 * payload last supplied.
 */
public class NodeInput extends Node {

	private String name = "";
	private List<OutputPort<?>> declared = List.of();
	private Map<String, DataValue> currentValues;

	public NodeInput(float x, float y, String name) {
		super(x, y);
		setName(name);
	}
	@Override
	protected Runnable preserveEventBinding() {
		// Returns a restorer that puts back the payload captured at this moment.
		final Map<String, DataValue> saved = currentValues;
		return () -> currentValues = saved;
	}

	@Override
	public String type() {
		return "input";
	}

	@Override
	protected boolean cacheResult() {
		return false; // dont cache results, we don't need it
	}

	@Override
	protected void compute() {
		// null means no payload has been supplied yet. setSchema leaves it this way.
		if (currentValues==null)
			throw super.fault(ControlProblem.UNCONFIGURED, "payload");
		for (OutputPort<?> port: declared) {
			// Every declared field must be present. Extra entries in the payload are ignored.
			DataValue value = currentValues.get(port.name);
			if (value==null)
				throw super.fault(ControlProblem.MISSING_EVENT_FIELD, port.name);
			ValuePrototype.publishDynamic(port, value);
		}
	}

	@Override
	public CompoundTag writeToNBT(CompoundTag tag,NodeSystem sys) {
		tag.putString("name",this.name);
		return super.writeToNBT(tag,sys);
	}

	@Override
	public void readFromNBT(CompoundTag tag,NodeSystem sys) {
		this.requireDetachedDefinition();
		// Sets the name directly, so unlike setName this does not call savedStateChanged.
		this.name = PanelTagRead.text(tag,"name",128);
		super.readFromNBT(tag,sys);
	}

	public String name() {
		return this.name;
	}

	/**
	 * Renames the user-visible event owned by this entry node.
	 * @param name display label guaranteed to be at most 128 characters
	 * @return this node
	 */
	public NodeInput setName(String name) {
		this.requireDetachedDefinition();
		if (name.length() > 128)
			throw new PanelFormatException("Event input label exceeds its limit");
		if (!this.name.equals(name)) {
			this.name = name;
			this.savedStateChanged();
		}
		return this;
	}

	/**
	 * Reopens one field output under the same typed key contract that declared it.
	 * @param key field name and value type
	 * @param <T> declaration-time value class
	 * @return live output connected to the matching declared field
	 */
	public <T extends DataValue> OutputPort<T> output(ValueKey<T> key) {
		for (OutputPort<?> port : declared)
			if (port.name.equals(key.name()))
				return ValuePrototype.keyedOutput(port, key);
		throw new PanelFormatException("Event field is not declared: " + key.name());
	}

	/**
	 * Declares the sender field layout without carrying a value payload.
	 * @param fields ordered sender-provided field layout
	 * @return this node
	 */
	public NodeInput setSchema(List<? extends ValueKey<?>> fields) {
		this.requireDetachedDefinition();
		this.resetOutputs();
		final List<OutputPort<?>> result = new ArrayList<>();
		for (ValueKey<?> key : fields)
			result.add(ValuePrototype.output(this, key));
		this.declared = List.copyOf(result);
		// Only the layout is defined here, so compute faults until setOutputFromVars supplies
		// values.
		this.currentValues = null;
		this.recalcSize();
		this.resetEvaluation();
		return this;
	}

	public NodeInput setVars(Map<String, DataValue> name) {
		this.requireDetachedDefinition();
		this.resetOutputs();
		final List<OutputPort<?>> result = new ArrayList<>();
		for (var entry : name.entrySet())
			result.add(this.outputDynamic(entry.getKey(), entry.getValue()));
		this.declared = List.copyOf(result);
		this.currentValues = Map.copyOf(name);
		this.recalcSize();
		this.resetEvaluation();
		return this;
	}

	public NodeInput setOutputFromVars(Map<String, DataValue> name) {
		// All fields are validated before currentValues is replaced, so a rejected payload leaves
		// the previous one in place.
		for (OutputPort<?> port : declared) {
			DataValue value = name.get(port.name);
			if (value == null)
				throw super.fault(ControlProblem.MISSING_EVENT_FIELD, port.name);
			if (!port.valueType.accepts(value))
				throw super.fault(ControlProblem.TYPE_MISMATCH, port.name);
		}
		this.currentValues = Map.copyOf(name);
		this.resetEvaluation();
		return this;
	}

	public void prepareSendValues(Map<String, DataValue> send, int index) {
		Map<String, DataValue> data = new LinkedHashMap<>(send);
		// Adds the receiver index, replacing any sender entry of the same name. For example, index
		// 3 becomes DataValueFloat(3).
		data.put("to index",new DataValueFloat(index));
		this.setOutputFromVars(data);
	}
}
