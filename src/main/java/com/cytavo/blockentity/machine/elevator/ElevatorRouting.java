/*
 * Stateless helpers that pick elevator stops from requested floor numbers, using the world
 * callback to turn each floor into a height. Floors that have no resolvable height are ignored.
 */
package com.cytavo.blockentity.machine.elevator;

import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.Set;

public final class ElevatorRouting {

	private ElevatorRouting() {}

	/**
	 * Nearest requested stop on the current travel direction.  A stop at the current position
	 * counts only while braking.
	 */
	public static OptionalInt next(Set<Integer> requested,double y,boolean down,boolean braking,ElevatorController.World world) {
		OptionalInt result = OptionalInt.empty();
		double best = Double.POSITIVE_INFINITY;
		for (int candidate : requested) {
			OptionalDouble target = world.destinationHeight(candidate);
			if (target.isEmpty()) continue;
			double signed = target.getAsDouble() - y;
			// A candidate is kept when it lies ahead in the travel direction, or at the current
			// height while braking. For example, at y=10 moving down, targets 4 and 14 give signed
			// -6 (kept) and +4 (rejected), so the result is 4.
			if ((signed != 0.0 || braking) && !(down ? signed > 0.0 : signed < 0.0)) {
				double distance = Math.abs(signed);
				// The strict comparison keeps the first candidate in set iteration order when two
				// distances are equal.
				if (distance < best) {
					best = distance;
					result = OptionalInt.of(candidate);
				}
			}
		}
		return result;
	}

	/**
	 * Returns true as soon as any resolvable request lies strictly behind the travel direction.
	 */
	public static boolean reverseRequested(Set<Integer> requested,double y,boolean down,boolean braking,ElevatorController.World world) {
		for (int candidate : requested) {
			OptionalDouble target = world.destinationHeight(candidate);
			if (target.isEmpty()) continue;
			double signed = target.getAsDouble() - y;
			if (!(signed == 0.0 && !braking) && (down ? signed > 0.0 : signed < 0.0)) return true;
		}
		return false;
	}

	public static boolean end(Iterable<ElevatorButton> buttons,double y,boolean down,ElevatorController.World world) {
		for (ElevatorButton button : buttons) {
			if (button.kind() != ElevatorButton.Kind.FLOOR) continue;
			OptionalDouble target = world.destinationHeight(button.floor());
			// Only floor buttons strictly ahead keep the run going, so a target at exactly y does
			// not block the end.
			if (target.isPresent() && (down ? target.getAsDouble() < y : target.getAsDouble() > y)) return false;
		}
		return true;
	}
}
