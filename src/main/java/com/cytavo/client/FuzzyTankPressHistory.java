package com.cytavo.client;

/** Shared left/right press ledger for scrolled fluid-template rows. */
public interface FuzzyTankPressHistory {
	/** Retire the underlying slot's press history. */
	void fuzzy$handledPress();
}
