/*
 * Runs one elevator cabin as a per-tick state machine with two behaviours, selected by Chip. press
 * turns button input into floor requests and door commands. tick is given the cabin height each
 * tick and does the rest: it drops requests whose floors no longer resolve, picks the next stop
 * through ElevatorRouting, turns ElevatorMotion.ratio into verticalMotion, and steps the door open
 * and close sequences. All state sits in public mutable fields, which ElevatorControllerStorage
 * copies. The World callback answers floor lookups and receives sound, music and request-change
 * events.
 */
package com.cytavo.blockentity.machine.elevator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.OptionalDouble;
import java.util.OptionalInt;

public final class ElevatorController {
	public enum Chip { S6, SKYLIFT }
	public enum Cue { S6_BEEP, S6_BELL, ELECTRONIC_PING, SKYLIFT_ARRIVE }

	public interface World {
		OptionalInt floorAt(double height);
		OptionalDouble destinationHeight(int floor);
		void sound(Cue cue, float volume, float pitch);
		void music(int state);
		void requestsChanged();
	}

	public final HashSet<Integer> requests = new HashSet<>();
	public final ArrayList<ElevatorButton> buttons = new ArrayList<>();
	public Chip chip;
	public int floor = 1, parkFloor = 1, arrow = 1, timeSinceStart;
	public boolean down, doorOpen, braking;
	public OptionalDouble targetHeight = OptionalDouble.empty();
	public float innerDoor, outerDoor, innerLevel, outerLevel;
	public double verticalMotion;
	public int bellTimer, doorOpenTimer, pingpongTimer, cooldown, closeTimer, moveCooldown;
	public boolean closing, dinged, shouldOpen, routeStopped;

	public ElevatorController(Chip chip) { this.chip = chip; }
	/**
	 * Distance from the target at which speed starts to scale down: 2 for S6, 8 for SKYLIFT. For
	 * example, an S6 cabin 1 unit from its target has a brake factor of 1/2 = 0.5.
	 */
	public int brakeDistance() { return chip == Chip.S6 ? 2 : 8; }

	public void press(ElevatorButton.Kind kind, int value, double floorHeight, World world) {
		switch (kind) {
			case FLOOR -> {
				// A floor already requested is ignored with no beep. A floor that has no
				// destination height is never queued.
				if (requests.contains(value)) return;
				var height = world.destinationHeight(value);
				if (height.isEmpty()) return;
				routeStopped = false;
				// When the cabin already sits at that floor's height (within 0.01), nothing is
				// queued. The cabin parks there instead, and SKYLIFT asks for its doors to reopen.
				if (Math.abs(height.getAsDouble() - floorHeight) < 0.01) {
					parkFloor = value;
					floor = value;
					if (chip == Chip.SKYLIFT) shouldOpen = true;
					return;
				}
				requests.add(value);
				if (chip == Chip.S6) world.sound(Cue.S6_BEEP, 0.35F, 1F);
				world.requestsChanged();
			}
			case OPEN -> {
				// OPEN acts only while the doors are closing. On S6, the 20-tick cooldown blocks
				// the auto-close countdown in tick until it runs out.
				if (!closing) return;
				closing = false;
				closeTimer = 0;
				if (chip == Chip.S6) cooldown = 20;
				else shouldOpen = true;
			}
			case CLOSE -> {
				// CLOSE needs open doors, and S6 also ignores it when nothing is requested.
				// Setting closeTimer to the threshold (60 or 100) makes the next tick start
				// closing straight away.
				if (!doorOpen || chip == Chip.S6 && requests.isEmpty()) return;
				closeTimer = chip == Chip.S6 ? 60 : 100;
				if (chip == Chip.S6) cooldown = 0;
				else shouldOpen = false;
			}
			case BELL -> {
				// The bell rings at most once per 65 ticks. passiveTick counts that timer down.
				if (chip == Chip.S6 && bellTimer <= 0) {
					bellTimer = 65;
					world.sound(Cue.S6_BELL, 5F, 1F);
				}
			}
		}
	}

	public void passiveTick() { if (bellTimer > 0) bellTimer--; }

	public void tick(double y, World world) {
		// The floor is sampled half a unit above the cabin height.
		var above = world.floorAt(y + .5);
		// A present target whose floor is still requested means a committed trip to parkFloor.
		// That trip is kept as it is and not rerouted. It is aborted only if that floor's height
		// vanished or changed.
		var directCommand = targetHeight.isPresent() && requests.contains(parkFloor);
		var targetRemoved = false;
		if (directCommand) {
			var current = world.destinationHeight(parkFloor);
			targetRemoved = current.isEmpty() || current.getAsDouble() != targetHeight.getAsDouble();
		}
		var requestsChanged = false;
		var it = requests.iterator();
		while (it.hasNext()) if (world.destinationHeight(it.next()).isEmpty()) {
			it.remove();
			requestsChanged = true;
		}
		// When the target is gone, the cabin halts in place and clears its route. routeStopped
		// then blocks door opening until a FLOOR press clears it. The early return skips motion
		// and door handling for this tick.
		if (targetRemoved) {
			requestsChanged |= requests.remove(parkFloor);
			targetHeight = OptionalDouble.empty();
			parkFloor = floor;
			braking = false;
			timeSinceStart = 0;
			verticalMotion = 0;
			routeStopped = true;
			shouldOpen = false;
			if (requestsChanged) world.requestsChanged();
			world.music(2);
			return;
		}
		if (requestsChanged) world.requestsChanged();
		// If nothing lies ahead in the current direction but a reverse is requested, routing runs
		// the other way. The direction itself flips only while the doors are closed.
		var next = directCommand ? OptionalInt.of(parkFloor) : ElevatorRouting.next(requests, y, down, braking, world);
		if (!directCommand && next.isEmpty() && ElevatorRouting.reverseRequested(requests, y, down, braking, world)) {
			next = ElevatorRouting.next(requests, y, !down, braking, world);
			if (!doorOpen) down = !down;
		}
		// A new stop is committed only while the doors are shut. down is set from whether the
		// target lies below y.
		if (!directCommand && next.isPresent() && !doorOpen) {
			parkFloor = next.getAsInt();
			targetHeight = world.destinationHeight(parkFloor);
			down = targetHeight.orElseThrow() < y;
			routeStopped = false;
		}
		// braking latches on once the cabin is within brakeDistance of the target. It is cleared
		// only when the target is removed or when a door close finishes. For example, an S6 cabin
		// 1.5 units away gives 1.5/2 = 0.75 < 1, so braking turns on.
		if (targetHeight.isPresent() && Math.min(1, Math.abs(targetHeight.getAsDouble() - y) / brakeDistance()) < 1) braking = true;
		// The windup is 1.5 seconds for S6 and 3 seconds for SKYLIFT. Motion is forced to zero
		// while the doors are open, and S6 speed is scaled by 0.08.
		var ratio = ElevatorMotion.ratio(y, targetHeight, next, floor, timeSinceStart, chip == Chip.S6 ? 1.5 : 3, brakeDistance());
		verticalMotion = doorOpen ? 0 : ratio * (chip == Chip.S6 ? 0.08 : 1);
		if (chip == Chip.S6) {
			if (cooldown > 0) cooldown--;
			if (next.isPresent() && !doorOpen) {
				// After an S6 door close, moveCooldown (10 ticks) holds timeSinceStart at zero, so
				// the windup does not start. When it expires at a floor, the travel music starts:
				// 1 for down, 0 for up.
				if (moveCooldown > 0) {
					if (--moveCooldown <= 0 && above.isPresent()) world.music(world.destinationHeight(next.getAsInt()).orElseThrow() < y ? 1 : 0);
				} else timeSinceStart++;
			}
			// With another stop pending and no cooldown, S6 doors count 60 ticks and then begin
			// closing.
			if (next.isPresent() && doorOpen && !closing && cooldown <= 0) {
				if (closeTimer < 60) closeTimer++;
				else {
					closing = true;
					closeTimer = 0;
				}
			}
			// openS6 is called every tick the cabin rests at parkFloor, and each call advances the
			// door animation one step.
			if (above.isPresent() && above.getAsInt() == parkFloor && !closing && !routeStopped) {
				world.music(2);
				if (ratio == 0) {
					openS6(y, world);
					timeSinceStart = 0;
				}
			}
			if (doorOpen && closing) closeS6();
		} else {
			// The first tick a request waits behind shut SKYLIFT doors sets the arrow and
			// shouldOpen. While shouldOpen is set, no travel music plays.
			if (!doorOpen && !requests.isEmpty()) {
				if (timeSinceStart == 0) {
					arrow = down ? -1 : 1;
					shouldOpen = true;
				}
				timeSinceStart++;
			}
			if (next.isPresent() && above.isPresent() && !shouldOpen) world.music(world.destinationHeight(next.getAsInt()).orElseThrow() < y ? 1 : 0);
			else if (next.isEmpty()) world.music(2);
			// SKYLIFT doors close after 100 ticks open whether or not requests remain.
			if (doorOpen && !closing) {
				if (closeTimer < 100) closeTimer++;
				else { closing = true; closeTimer = 0; }
			}
			if (above.isPresent() && above.getAsInt() == parkFloor && ratio == 0 && !closing && shouldOpen && !routeStopped) openSkylift(world);
			if (doorOpen && closing) closeSkylift();
		}
		// floor follows the sampled floor, with a beep (S6) or a ping (SKYLIFT) on each change.
		if (above.isPresent() && above.getAsInt() != floor) {
			floor = above.getAsInt();
			world.sound(chip == Chip.S6 ? Cue.S6_BEEP : Cue.ELECTRONIC_PING, 0.35F, chip == Chip.S6 ? 1F : 2F);
		}
	}

	private void arrived(World world) {
		doorOpen = true;
		// The callback fires only if parkFloor was actually requested.
		if (requests.remove(parkFloor)) world.requestsChanged();
	}

	private void openS6(double y, World world) {
		// Reaching the end of the route flips the direction, but only on the first opening tick,
		// before doorOpen is set.
		if (!doorOpen && ElevatorRouting.end(buttons, y, down, world)) down = !down;
		arrived(world);
		// A 10-tick pause comes first. Each door then opens over 20 ticks at 1/20 per tick.
		// cooldown is reset to 60 while the outer door moves, so auto-close counting begins 60
		// ticks after the outer door is fully open.
		if (doorOpenTimer < 10) { doorOpenTimer++; return; }
		arrow = down ? -1 : 1;
		if (innerLevel < 1) innerLevel = Math.min(1, innerLevel + 1 / 20F);
		innerDoor = ElevatorMotion.openingS6(innerLevel);
		if (outerLevel < 1) {
			outerLevel = Math.min(1, outerLevel + 1 / 20F);
			cooldown = 60;
		}
		outerDoor = ElevatorMotion.openingS6(outerLevel);
		// The high ping plays at the start of opening. A second, lower ping follows after 6 ticks
		// only when heading down.
		if (pingpongTimer < 6) {
			if (pingpongTimer == 0) world.sound(Cue.ELECTRONIC_PING, 0.35F, 1.7F);
			pingpongTimer++;
			if (down && pingpongTimer == 6) world.sound(Cue.ELECTRONIC_PING, 0.35F, 1.45F);
		}
	}

	/**
	 * The outer door closes first, then the inner one, 20 ticks each. Once both reach zero, the
	 * trip state resets and moveCooldown delays departure by 10 ticks.
	 */
	private void closeS6() {
		if (outerLevel > 0) {
			outerLevel = Math.max(0, outerLevel - 1 / 20F);
			outerDoor = ElevatorMotion.symmetricDoor(outerLevel);
		} else if (innerLevel > 0) {
			innerLevel = Math.max(0, innerLevel - 1 / 20F);
			innerDoor = ElevatorMotion.symmetricDoor(innerLevel);
		} else {
			moveCooldown = 10;
			timeSinceStart = 0;
			braking = false;
			doorOpen = false;
			arrow = 0;
			closing = false;
			doorOpenTimer = 0;
			pingpongTimer = 0;
			targetHeight = OptionalDouble.empty();
		}
	}

	private void openSkylift(World world) {
		arrived(world);
		// After a 20-tick pause, both doors open together over 20 ticks. shouldOpen is cleared
		// only once both are fully open, and dinged limits the arrival sound to once per opening.
		if (doorOpenTimer < 20) { doorOpenTimer++; return; }
		if (innerLevel < 1 || outerLevel < 1) {
			innerLevel = Math.min(1, innerLevel + 1 / 20F);
			outerLevel = Math.min(1, outerLevel + 1 / 20F);
		} else shouldOpen = false;
		innerDoor = ElevatorMotion.symmetricDoor(innerLevel);
		outerDoor = ElevatorMotion.symmetricDoor(outerLevel);
		if (!dinged) {
			world.sound(Cue.SKYLIFT_ARRIVE, 0.35F, 1F);
			dinged = true;
		}
	}

	private void closeSkylift() {
		// Both doors close together. When both reach zero, the trip state resets, and dinged
		// resets so the next arrival sounds again.
		if (innerLevel > 0 || outerLevel > 0) {
			innerLevel = Math.max(0, innerLevel - 1 / 20F);
			outerLevel = Math.max(0, outerLevel - 1 / 20F);
			innerDoor = ElevatorMotion.symmetricDoor(innerLevel);
			outerDoor = ElevatorMotion.symmetricDoor(outerLevel);
		} else {
			timeSinceStart = 0;
			braking = false;
			doorOpen = false;
			closing = false;
			doorOpenTimer = 0;
			dinged = false;
			targetHeight = OptionalDouble.empty();
		}
	}
}
