/*
 * Declares the state a DFC absorber target exposes: level, render multiplier, exhaust tank,
 * stress, fan angle, energy accounting and explosion.
 */
package com.cytavo.blockentity.machine.dfc;

import com.hbm.inventory.fluid.tank.FluidTankNTM;

public interface DfcAbsorber extends DfcTarget {
	double dfc$level();
	double dfc$renderMultiplier(long laserEnergy);
	void dfc$level(double value);
	void dfc$explode();
	void dfc$receiveFromCore(long requested, long supplied);
	FluidTankNTM dfc$exhaust();
	long dfc$received();
	long dfc$cableTransfer();
	int dfc$stress();
	int dfc$fanAngle();
	double dfc$joulesPerSecond();
	void dfc$clientSample();
}
