package com.cytavo.control;

import org.jspecify.annotations.Nullable;

/// Mutable panel state whose cost is reported to a bound panel state ledger.
public interface BudgetedState {
	/**
	 * Cost of this state, as reported to the bound ledger.
	 */
	ValueWireCost runtimeStateCost();

	/**
	 * Accepts null.
	 */
	void bindStateLedger(@Nullable PanelStateLedger ledger);
}
