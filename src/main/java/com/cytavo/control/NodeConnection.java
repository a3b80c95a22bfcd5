/*
 * Common base for input and output ports. It holds a fixed name, owner node, index, direction and
 * value type, plus a default that is type-checked when built and when changed. A port is saved to
 * an NBT tag, with its source stored as an index into the node system's list. On loading, the
 * stored schema is checked against this port before the default is applied and the wire rebuilt.
 */
package com.cytavo.control;

import com.cytavo.control.nodes.Node;
import com.cytavo.control.types.DataValue;

import net.minecraft.nbt.CompoundTag;

public abstract sealed class NodeConnection<T extends DataValue> permits OutputPort, InputPort {
	public final String name;
	public final Node parent;
	public final int index;
	public final boolean isInput;
	public final DataValue.DataType type;
	public final ValueType<T> valueType;
	private T defaultValue;
	protected NodeConnection(String name,Node parent,int index,boolean isInput,ValueType<T> type,T def) {
		this.name = name;
		this.parent = parent;
		this.index = index;
		this.isInput = isInput;
		this.valueType = type;
		this.type = type.kind();
		this.defaultValue = type.check(def);
	}
	public final T defaultValue() { return defaultValue; }
	protected final void updateDefault(T value) {
		parent.requireDetachedDefinition();
		// An equal default is a no-op, so the parent is not told of a change.
		if (value.equals(defaultValue)) return;
		defaultValue = value;
		parent.connectionChanged();
	}
	public Node sourceNode() { return null; }
	public int sourceIndex() { return -1; }
	public boolean drawsLine() { return false; }

	public final CompoundTag writeToNBT(CompoundTag tag, NodeSystem system) {
		// Ni is the source's position in system.nodes, or -1 when unconnected; a source missing
		// from that list is refused rather than written as -1.
		int sourceNode = sourceNode()==null ? -1 : system.nodes.indexOf(sourceNode());
		if (sourceNode() != null && sourceNode < 0) {
			throw new IllegalStateException("Connection leaves its graph: "+name);
		}
		tag.putString("name",name);
		tag.putInt("idx",index);
		tag.putBoolean("in",isInput);
		tag.putString("T",type.id());
		tag.put("D",defaultValue.writeToNBT());
		tag.putInt("Ni",sourceNode);
		tag.putInt("Ci",sourceIndex());
		tag.putBoolean("DL",drawsLine());
		return tag;
	}
	public final void readFromNBT(CompoundTag tag, NodeSystem system) {
		parent.requireDetachedDefinition();
		// The tag must describe this very port: a different name, index, direction or type fails
		// as a schema error before anything changes.
		if (
			!name.equals(PanelTagRead.text(tag,"name",128)) ||
			index != PanelTagRead.integer(tag,"idx") ||
			isInput != PanelTagRead.bool(tag,"in") ||
			!type.id().equals(PanelTagRead.text(tag,"T",128))
		) throw malformed("schema");
		var def = DataValue.newFromNBT(PanelTagRead.compound(tag,"D"));
		// Only inputs take the stored default; for outputs it is only checked against the value
		// type.
		if (isInput) PortEdits.setDefault(this,def);
		else valueType.check(def);
		int node = PanelTagRead.integer(tag,"Ni");
		int out = PanelTagRead.integer(tag,"Ci");
		boolean line = PanelTagRead.bool(tag,"DL");
		// Unconnected is valid only as exactly -1 and -1 with no line.
		if (node == -1) {
			if (out == -1 && !line) return;
			throw malformed("unconnected edge");
		}
		// Only inputs may name a source, and the node index must lie within system.nodes; the
		// output index is left to connectAfterLoad.
		if (!isInput || node < 0 || node >= system.nodes.size()) throw malformed("source node");
		system.connectAfterLoad(this,node,out,line);
	}

	private PanelFormatException malformed(String field) {
		return new PanelFormatException("Invalid "+field+" on node "+parent.id()+" port "+name);
	}
}
