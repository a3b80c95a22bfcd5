/*
 * Pure math for cabin movement and door curves. ratio yields a signed speed fraction, and
 * bufferedVelocity softens descent near the shaft floor. counterweightHeight mirrors the cabin.
 * s6Level and symmetricLevel invert openingS6 and symmetricDoor.
 */
package com.cytavo.blockentity.machine.elevator;

import java.util.OptionalDouble;
import java.util.OptionalInt;

public final class ElevatorMotion {
	public static final double GRAVITY = .0245;
	public static final double CRASH_SPEED = .75;

	private ElevatorMotion() {}

	public static double ratio(
			double y,
			OptionalDouble target,
			OptionalInt next,
			int floor,
			int time,
			double windupSeconds,
			int brakeDistance
	) {
		// The speed is the smaller of the brake and windup factors. For example, with windup 1.5
		// and time 15, the windup factor is 15/30 = 0.5. The result is negated when the target, or
		// else the next floor, lies below.
		if (next.isEmpty()) return 0;
		final var brake = target.isPresent()
				? Math.min(1, Math.abs(target.getAsDouble() - y) / brakeDistance)
				: 1;
		var ratio = Math.min(brake, time / (windupSeconds * 20));
		if (target.isPresent() ? target.getAsDouble() < y : next.getAsInt() < floor) ratio = -ratio;
		// brake < .05 is only possible when a target is present, since brake is otherwise 1, so
		// orElseThrow holds. The cabin then creeps: 0.05, then 0.02 within 0.1, then 0 within
		// 0.01.
		if (brake < .05) {
			final var distance = target.orElseThrow() - y;
			ratio = .05 * Math.signum(distance);
			if (Math.abs(distance) < .1) ratio = .02 * Math.signum(distance);
			if (Math.abs(distance) < .01) ratio = 0;
		}
		return ratio;
	}

	public static double bufferedVelocity(double velocity, double y, double shaftMinimumY) {
		if (velocity >= 0) return velocity;
		// The buffer ramps from 0 to 1 over the 3 units above the shaft minimum, and downward
		// speed is scaled by its square root. For example, 0.75 units above gives a buffer of 0.25
		// and a factor of 0.5.
		final var buffer = Math.clamp((y - shaftMinimumY) / 3, 0, 1);
		return velocity * Math.pow(buffer, .5);
	}

	public static double counterweightHeight(double pulleyWalkwayY, double targetHeightFromWalkway, double counterweightRestHeightFromWalkway, double cabinY) {
		final var distanceFromWalkwayToCabin = pulleyWalkwayY - cabinY;
		// Each unit the cabin drops raises the counterweight one unit.
		return pulleyWalkwayY - counterweightRestHeightFromWalkway + (distanceFromWalkwayToCabin - targetHeightFromWalkway);
	}

	public static float openingS6(float controlPosition) {
		final var closed = 1.0 - controlPosition;
		// An exponential ease: control 0 gives 0, 0.5 gives 1 - 2^-5 ≈ 0.969, and 1 gives 1.
		final var panel = closed <= 0 ? 0 : Math.pow(2, (closed - 1) * 10);
		return (float)(1 - panel);
	}

	public static float symmetricDoor(float controlPosition) {
		// A cosine ease-in-out: control 0.5 gives 0.5.
		return (float)(-(Math.cos(Math.PI * controlPosition) - 1) / 2);
	}

	public static float s6Level(float opening) {
		// Solves opening = 1 - 2^(-10c) for c, clamped to 0 through 1.
		return opening >= 1 ? 1 : Math.clamp((float)(-Math.log1p(-opening) / (10 * Math.log(2))), 0, 1);
	}

	public static float symmetricLevel(float opening) {
		final var clamped = Math.clamp(opening, 0F, 1F);
		return (float)(Math.acos(1 - 2 * clamped) / Math.PI);
	}
}
