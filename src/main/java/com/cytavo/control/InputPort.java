/*
 * Input side of a node connection. It holds at most one source OutputPort plus a flag for drawing
 * the wire, and falls back to its default value when unconnected. Wiring changes need a detached
 * definition, are type-checked, and notify the parent node only when something actually changed.
 * read evaluates the source node's output and adapts the result to this port's type.
 */
package com.cytavo.control;

import com.cytavo.control.nodes.Node;
import com.cytavo.control.types.DataValue;

public non-sealed class InputPort<T extends DataValue> extends NodeConnection<T> {
	private OutputPort<?> source;
	private boolean line;
	public InputPort(String name,Node parent,int index,ValueType<T> type,T def) {
		super(name,parent,index,true,type,def);
	}
	public boolean accepts(ValueType<?> source) { return valueType.accepts(source); }
	public final void setDefault(T value) { updateDefault(valueType.check(value)); }
	public final InputPort<T> connect(OutputPort<? extends T> source) {
		connectChecked(source,true);
		return this;
	}
	final void connectChecked(OutputPort<?> source,boolean line) {
		parent.requireDetachedDefinition();
		if (!accepts(source.valueType)) {
			throw new PanelFormatException("Incompatible wire "+source.valueType+" -> "+
				valueType+" at "+parent.id()+"/"+name);
		}
		// Reconnecting the same source with the same line flag is not a change, so the parent is
		// not notified.
		boolean changed = this.source != source || this.line != line;
		this.source = source;
		this.line = line;
		if (changed) parent.connectionChanged();
	}
	public final OutputPort<?> disconnect() {
		parent.requireDetachedDefinition();
		var old = source;
		if (old != null) {
			source = null;
			line = false;
			parent.connectionChanged();
		}
		return old;
	}
	public final OutputPort<?> sourcePort() { return source; }
	@Override public final Node sourceNode() { return source == null ? null : source.parent; }
	@Override public final int sourceIndex() { return source == null ? -1 : source.index; }
	@Override public final boolean drawsLine() { return line; }
	// Overridable conversion; the base version admits only values the port type accepts and
	// otherwise reports TYPE_MISMATCH naming both types.
	protected T adapt(DataValue raw) {
		if (!valueType.accepts(raw)) {
			throw new GraphEvaluationException(parent.id(),ControlProblem.TYPE_MISMATCH,
				name+" ["+valueType+", "+raw.getType().id()+"]");
		}
		return valueType.check(raw);
	}
	public final T read() { return source == null ? defaultValue() : adapt(source.parent.evaluate(source.index)); }
	/** Starts a fresh query and then performs one edge-adapting read. */
	public final T readFresh() {
		parent.beginQuery();
		return read();
	}
}
