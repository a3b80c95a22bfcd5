/*
 * Accessors for a cloud's state: scale, tickrate, finish and effects tick counts, radius, a
 * finished flag, the dfc$antischrab flag, and a nullable bound FolkvangrEntity set through
 * dfc$bind.
 */
package com.cytavo.entity.effect;

import org.jspecify.annotations.Nullable;

public interface FolkvangrCloud {
	void dfc$applyState(float scale,float tickrate,int finishTicks,boolean finished,boolean welded);
	float dfc$tickrate();
	int dfc$finishTicks();
	int dfc$effectsTicks();
	void dfc$effectsTicks(int value);
	float dfc$scale();
	void dfc$scale(float value);
	int dfc$radius();
	boolean dfc$finished();
	boolean dfc$antischrab();
	void dfc$antischrab(boolean include);
	@Nullable FolkvangrEntity dfc$bound();
	void dfc$bind(FolkvangrEntity folkvangr);
}
