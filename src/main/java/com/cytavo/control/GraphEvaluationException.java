/*
 * Unchecked error raised while evaluating a node graph, carrying the node id, a ControlProblem
 * code and a bounded detail string.
 */
package com.cytavo.control;

import java.util.UUID;

public final class GraphEvaluationException extends RuntimeException {
	private final UUID nodeId;
	private final ControlProblem code;
	private final String detail;

	public GraphEvaluationException(UUID nodeId,ControlProblem code,String detail) {
		// The problem id becomes the message, with no cause and no stack trace captured.
		super(code.id(),null,false,false);
		this.nodeId = nodeId;
		this.code = code;
		this.detail = ControlProblem.boundedDetail(detail);
	}
	public UUID nodeId() { return nodeId; }
	public ControlProblem code() { return code; }
	public String detail() { return detail; }
}
