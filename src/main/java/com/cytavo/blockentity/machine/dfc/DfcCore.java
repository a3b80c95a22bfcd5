/*
 * Declares the state a core implementation exposes to the other DFC code: temperature,
 * stabilization, energy figures, absorber and pulser links, components as packed longs, detonation
 * state and render values. The interface holds no logic, so units and ranges come from the
 * implementing class.
 */
package com.cytavo.blockentity.machine.dfc;

import com.hbm.blockentity.machine.dfc.DfcReceiverBlockEntity;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.minecraft.core.BlockPos;

public interface DfcCore {
	BlockPos dfc$jammer();
	boolean dfc$hasCatalysts();
	double dfc$temperature();
	void dfc$temperature(double temperature);
	double dfc$stabilization();
	void dfc$stabilize(double strength, double limit);
	double dfc$containedEnergy();
	double dfc$expellingEnergy();
	double dfc$expelledPerTick();
	int dfc$absorberCount();
	double dfc$potentialGain();
	double dfc$gainedEnergy();
	double dfc$collapsing();
	int dfc$lastStabilizers();
	int dfc$meltingPoint();
	int dfc$catalystColor();
	int dfc$coreType();
	long dfc$renderRandom(long salt, int upper);
	double dfc$incomingSPK();
	void dfc$incomingSPK(long packed);
	void dfc$absorber(DfcReceiverBlockEntity absorber);
	void dfc$pulser(CorePulserBlockEntity pulser);
	/**
	 * Components are identified by packed long values, and dfc$components returns the collected
	 * set.
	 */
	void dfc$component(long packed);
	LongOpenHashSet dfc$components();
	long[] dfc$renderComponents();
	boolean dfc$detonation();
	void dfc$detonation(boolean detonation);
	int dfc$detonationTicks();
	int dfc$pulserCount();
	boolean dfc$finalPhase();
	boolean dfc$wasBoosted();
	void dfc$recover();
	float dfc$ringAngle();
	float dfc$ringSpinSpeed();
	float dfc$angle();
	float dfc$ringAlpha();
	double dfc$dialMaximum();
}
