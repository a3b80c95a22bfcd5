/*
 * Keeps the value a node publishes for one event. When marked cyclic and given a feedback
 * supplier, beginEvent freezes a snapshot from that supplier, and published returns it for the
 * whole event instead of the live value.
 */
package com.cytavo.control;

import com.cytavo.control.nodes.Node;
import com.cytavo.control.types.DataValue;

import java.util.Objects;
import java.util.function.Supplier;

public final class OutputPort<T extends DataValue> extends NodeConnection<T> {
	public record Publication<T extends DataValue>(T value,T snapshot,boolean frozen) {}
	private T value;
	private T snapshot;
	private boolean frozen;
	private boolean cyclic;
	private Supplier<T> feedback;

	public OutputPort(String name,Node parent,int index,ValueType<T> type,T initial) {
		super(name,parent,index,false,type,initial);
	}
	public void publish(T value) { this.value = value; }
	public T published() {
		// A frozen snapshot wins even after a value is published.
		if (frozen) return snapshot;
		verifyPublication();
		return value;
	}
	public void verifyPublication() {
		if (value == null) throw new IllegalStateException("Output was not published: "+parent.type()+"/"+name);
	}
	public void clearPublication() { value = null; }
	public boolean isSnapshotFrozen() { return frozen; }
	boolean hasFeedback() { return feedback != null; }
	/**
	 * Cyclic is set only when a feedback supplier exists, so beginEvent never calls a missing
	 * supplier.
	 */
	void classifyFeedback(boolean cyclic) { this.cyclic = cyclic && feedback != null; }
	void beginEvent() {
		value = null;
		snapshot = cyclic ? feedback.get() : null;
		frozen = cyclic;
	}
	public OutputPort<T> withFeedback(Supplier<T> feedback) {
		this.feedback = Objects.requireNonNull(feedback);
		// Adding feedback notifies the parent node of a connection change.
		parent.connectionChanged();
		return this;
	}
	public Publication<T> capturePublication() { return new Publication<>(value,snapshot,frozen); }
	/**
	 * Puts back all three fields saved by capturePublication.
	 */
	public void restorePublication(Publication<T> saved) {
		value = saved.value();
		snapshot = saved.snapshot();
		frozen = saved.frozen();
	}
}
