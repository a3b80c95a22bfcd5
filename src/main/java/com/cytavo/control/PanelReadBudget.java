/*
 * Keeps running totals for one panel read and throws PanelFormatException before either total
 * passes its limit.
 */
package com.cytavo.control;

public final class PanelReadBudget {
	private int nodes;
	private int programBytes;

	public void nodes(int amount) {
		// Comparing against the remaining room avoids int overflow. With 4000 nodes counted, 96
		// more is allowed and 97 throws. Negative amounts are rejected.
		if (amount < 0 || amount > PanelLimits.MAX_NODES - nodes)
			throw new PanelFormatException("Panel node count exceeds " + PanelLimits.MAX_NODES);
		nodes += amount;
	}

	public void program(int bytes) {
		if (bytes < 0 || bytes > PanelLimits.MAX_PAYLOAD_BYTES - programBytes)
			throw new PanelFormatException(
					"Expanded panel programs exceed " + PanelLimits.MAX_PAYLOAD_BYTES + " bytes"
			);
		programBytes += bytes;
	}
}
