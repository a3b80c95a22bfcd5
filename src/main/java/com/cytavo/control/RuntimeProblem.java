/*
 * One diagnostic located by node, graph, event and receiver, checked on construction.
 */
package com.cytavo.control;

import java.util.UUID;

/// A single node-localized diagnostic. receiverIndex ranges from -1 to 4095.
public record RuntimeProblem(
	UUID nodeId,
	String graph,
	String event,
	int receiverIndex,
	ControlProblem code,
	String detail
) {
	public RuntimeProblem {
		// -1 is the lowest accepted value, so indices run from -1 to 4095.
		if (receiverIndex < -1 || receiverIndex >= 4096)
			throw new PanelFormatException("Invalid panel runtime receiver index: " + receiverIndex);
		if (graph.length() > 16384 || event.length() > 128)
			throw new PanelFormatException("Panel runtime problem location exceeds its limits");
		// The stored detail is whatever boundedDetail returns.
		detail = ControlProblem.boundedDetail(detail);
	}
}
