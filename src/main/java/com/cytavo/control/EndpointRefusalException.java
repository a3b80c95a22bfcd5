package com.cytavo.control;

import java.util.UUID;

import org.jspecify.annotations.Nullable;

/// Refusal carrying a problem code, an optional node and a bounded detail.
public final class EndpointRefusalException extends IllegalArgumentException {
	private final @Nullable UUID nodeId;
	private final ControlProblem code;
	private final String detail;

	/// Captures a refusal not tied to a node.
	///
	/// @param code refusal and problem category
	/// @param detail audit detail, bounded on capture
	public EndpointRefusalException(ControlProblem code, String detail) {
		// A null node marks the refusal as not tied to any node.
		this(null, code, detail);
	}

	/// Captures a node-addressable refusal.
	///
	/// @param nodeId affected node, or `null` when the refusal is not tied to a node
	/// @param code refusal and problem category
	/// @param detail audit detail, bounded on capture
	public EndpointRefusalException(@Nullable UUID nodeId, ControlProblem code, String detail) {
		// The message holds only the problem id. The detail is kept separately through detail().
		super(code.id());
		this.nodeId = nodeId;
		this.code = code;
		// The detail is bounded once at construction, so detail() always returns the bounded
		// value.
		this.detail = ControlProblem.boundedDetail(detail);
	}

	/// Omits stack capture.
	///
	/// @return this exception
	@Override
	public synchronized Throwable fillInStackTrace() {
		// These refusals are routine, so skipping stack capture keeps throwing them cheap. Logged
		// instances therefore carry no stack trace.
		return this;
	}

	/// Affected node identity.
	///
	/// @return node identity, or `null` for refusals not tied to a node
	public @Nullable UUID nodeId() {
		return nodeId;
	}

	/// Refusal and problem category.
	///
	/// @return refusal code
	public ControlProblem code() {
		return code;
	}

	/// Bounded audit detail.
	///
	/// @return bounded detail
	public String detail() {
		return detail;
	}
}
