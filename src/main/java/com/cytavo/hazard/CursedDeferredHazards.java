package com.cytavo.hazard;

import it.unimi.dsi.fastutil.floats.FloatArrayList;
import it.unimi.dsi.fastutil.ints.IntArrayList;

/**
 * Hazard amounts queued for later application.
 */
public interface CursedDeferredHazards {

	/** Queued sharp damage amounts. */
	FloatArrayList cursed$sharpHits();

	/** Queued skin recovery amounts. */
	IntArrayList cursed$skinRecoveries();

	/** Queued retches. */
	IntArrayList cursed$retches();
}
