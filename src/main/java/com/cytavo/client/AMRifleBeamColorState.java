package com.cytavo.client;

/** Accessor pair for a beam's hue. */
public interface AMRifleBeamColorState {

	/**
	 * Getter and setter share one name, told apart only by the parameter.
	 */
	double cytavo$beamHue();

	void cytavo$beamHue(double value);
}
