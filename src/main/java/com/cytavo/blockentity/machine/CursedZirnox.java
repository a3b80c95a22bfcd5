/*
 * Readings and settings of a Zirnox reactor: getters for rods, temperature, pressure, valve and
 * dials, setters that return a boolean, and limits of 800 melting point and 30 pressure.
 */
package com.cytavo.blockentity.machine;

public interface CursedZirnox {
	double MELTING_POINT = 800;
	double MAX_PRESSURE = 30;
	int cursed$rods();
	int cursed$rodsTarget();
	boolean cursed$rodsTarget(int tgt);
	double cursed$hullTemperature();
	double cursed$pressure();
	double cursed$lastPressure();
	int cursed$compression();
	boolean cursed$compression(int open);
	boolean cursed$valveOpen();
	boolean cursed$valveOpen(boolean open);
	double cursed$averageFuelHeat();
	int cursed$valveLevel();
	int cursed$dialX();
	int cursed$dialY();
}
