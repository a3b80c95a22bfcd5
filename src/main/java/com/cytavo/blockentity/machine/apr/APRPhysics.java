/*
 * Holds the numeric rules for APR chambers: validation of ring radii, tank capacity, and per-tick
 * formulas for rotor speed, blanket and hull temperature, control opening, and power output. All
 * methods are pure functions of their arguments.
 */
package com.cytavo.blockentity.machine.apr;

import java.util.Arrays;

public final class APRPhysics {

	public static final int MIN_RADIUS = 6;
	public static final int MAX_RADIUS = 32;
	public static final int MAX_DAMAGE = 600;

	private APRPhysics() { }

	/**
	 * Returns a sorted copy of at most seven radii, each within MIN_RADIUS..MAX_RADIUS and at
	 * least 4 above the previous one. {6, 10} passes, while {6, 9} throws because the gap is 3.
	 */
	static int[] radii(int[] origin) {
		if (origin.length > 7) throw new IllegalArgumentException("Too many APR chambers");
		int[] rings = origin.clone();
		Arrays.sort(rings);
		int previous = 2;
		for (int radius : rings) {
			if (radius < MIN_RADIUS || radius > MAX_RADIUS || radius - previous <= 3)
				throw new IllegalArgumentException("Invalid APR chamber radius or spacing: " + radius);
			previous = radius;
		}
		return rings;
	}

	/**
	 * 50000 per block of radius, so radius 6 gives 300000; an overflow throws.
	 */
	static int capacity(int radius) { return Math.multiplyExact(radius, 50000); }
	static int availableCycles(int receiverBatch, int producerBatch, int spaceFluid, int spaceParticles,
							   int particleCapacity) {
		// The second term divides the particles actually present (capacity minus free space) by
		// the producer batch.
		return Math.min(spaceFluid / receiverBatch, (particleCapacity - spaceParticles) / producerBatch);
	}
	static double coolantEnergy(double delta) { return Math.pow(delta, 0.75); }
	static double chamberEnergy(double totalDelta) { return Math.pow(totalDelta, 0.65); }
	static double energyFor(double energyPerAmount, int amount) { return amount * energyPerAmount / 1000; }

	static double rotationAfterEnergy(double rotationSpeed, int particleCapacity, double perRotor) {
		// At speed 70 the throttle is 40 / 80 = 0.5, giving a factor of 1 - 0.425 = 0.575. At 110
		// or more the factor bottoms out at 0.15.
		double throttle = Math.min((rotationSpeed - 30) / 80, 1);
		throttle = 1 - throttle * 0.85;
		return rotationSpeed + perRotor / 1600.0 /
				Math.pow(particleCapacity / 30000.0, 0.75) * throttle;
	}

	static int availableParticleFraction(int available, double particles, int particleCapacity) {
		return (int)(available * (particles / particleCapacity));
	}

	static double blanketAfterEnergy(double temperature, double distributedEnergy) {
		double throttle = (temperature - 20) / 8172.0;
		throttle = 1 - throttle * 0.5;
		return temperature + distributedEnergy / 100.0 * throttle;
	}

	static double blanketAfterTick(double temperature) {
		// Each tick the excess above 20 shrinks by 0.2 percent.
		return (temperature - 20) * 0.998 + 20;
	}

	static double hullAfterBlankets(double temperature, double maximumBlanket) {
		return temperature + (maximumBlanket - temperature) * 0.05;
	}

	static double hullAfterCoolant(double temperature, int consumed, int capacity) {
		double ratio = (double)consumed / capacity;
		// Consuming the full capacity keeps 35 percent of the excess above 20; consuming nothing
		// keeps it all.
		return (temperature - 20) * (1 - Math.pow(Math.max(ratio, 0), 0.25) * 0.65) + 20;
	}

	static double rotationAfterTick(double rotationSpeed, int particleCapacity) {
		// Capacity 30000 decays by 0.99 per tick, and capacity 60000 by 0.99^0.5, so larger rotors
		// spin down more slowly.
		return rotationSpeed * Math.pow(0.99, 1 / (particleCapacity / 30000.0));
	}

	static double controlAfterTick(double opening, double direction) {
		// Moves one unit per tick toward the target and snaps onto it once within 1.
		return Math.abs(direction - opening) < 1 ? direction : opening + Math.signum(direction - opening) * 1;
	}

	static long power(double rotationSpeed, int particleCapacity) {
		// Speed 1 with capacity 30000 gives 3000000 / 3 / 20 / 5 = 10000.
		return (long)(rotationSpeed * particleCapacity * 100 / 3 / 20 / 5);
	}
}
