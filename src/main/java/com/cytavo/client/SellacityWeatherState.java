package com.cytavo.client;

/**
 * Per-index rain texture run arrays plus a settable count of runs.
 */
public interface SellacityWeatherState {
	int cytavo$rainTextureRunCount();
	void cytavo$rainTextureRunCount(int count);
	int[] cytavo$rainTextureRuns(int index);
}
