/*
 * Server-side helpers for a reactor's named rod groups. master and demand update the reactor
 * storage and then push new targets to the loaded, active rods in its topology. Both refuse when
 * there is no storage or a failure is in progress. groups summarises the loaded active rods by
 * name.
 */
package com.cytavo.blockentity.machine.pwr;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.jspecify.annotations.Nullable;

public final class PWRControls {
	public record Group(String name, int count, double position, double demand, boolean equal) {}

	private PWRControls() {
	}

	/** Sets the master level and retargets every active rod. */
	public static boolean master(PWRComponentBlockEntity part, double value) {
		PWRStorage s = part.gathered();
		if (s == null || s.failureInProgress()) return false;
		s.master(value);
		// A null name retargets every loaded active rod.
		apply(part, null);
		return true;
	}

	public static boolean demand(PWRComponentBlockEntity part, String name, double value) {
		PWRStorage s = part.gathered();
		if (s == null || s.failureInProgress()) return false;
		// Only names already demanded or carried by an active rod are accepted.
		boolean known = s.demands().containsKey(name);
		// The rod scan only runs for names not yet in the demand map. It only sees rods whose
		// chunks are loaded.
		if (!known && part.topology != null) for (long pos : part.topology.controls()) {
			if (PWRComponentBlockEntity.loaded((ServerLevel)part.getLevel(), BlockPos.of(pos)) instanceof PWRControlBlockEntity control && control.active() && control.rodName().equals(name)) {
				known = true;
				break;
			}
		}
		if (!known) return false;
		s.demand(name, value);
		apply(part, name);
		return true;
	}

	private static void apply(PWRComponentBlockEntity part, @Nullable String name) {
		PWRStorage s = part.gathered();
		if (s == null || part.topology == null) return;
		for (long pos : part.topology.controls()) {
			// target() throws if the stored target falls outside 0 to 1.
			if (PWRComponentBlockEntity.loaded((ServerLevel)part.getLevel(), BlockPos.of(pos)) instanceof PWRControlBlockEntity control && control.active() && (name == null || name.equals(control.rodName())))
				control.target(s.target(control.rodName()));
		}
	}

	public static List<Group> groups(PWRComponentBlockEntity part) {
		PWRStorage s = part.gathered();
		if (s == null || part.topology == null) return List.of();
		// TreeMap keeps the groups sorted by name.
		TreeMap<String, ArrayList<Double>> values = new TreeMap<>();
		for (long pos : part.topology.controls()) {
			if (PWRComponentBlockEntity.loaded((ServerLevel)part.getLevel(), BlockPos.of(pos)) instanceof PWRControlBlockEntity control && control.active())
				values.computeIfAbsent(control.rodName(), k -> new ArrayList<>()).add(control.pwrControlPosition());
		}
		ArrayList<Group> result = new ArrayList<>(values.size());
		Map<String, Double> demands = s.demands();
		for (var entry : values.entrySet()) {
			double sum = 0;
			// Each list gets its first value when it is created, so getFirst always has an
			// element.
			double first = entry.getValue().getFirst();
			boolean equal = true;
			for (double value : entry.getValue()) {
				sum += value;
				if (value != first) equal = false;
			}
			// Rods at 0.2 and 0.4 give a count of 2, a position of 0.3 and equal false. A name
			// with no demand reports 0.
			result.add(new Group(entry.getKey(), entry.getValue().size(), sum / entry.getValue().size(), demands.getOrDefault(entry.getKey(), 0D), equal));
		}
		return List.copyOf(result);
	}
}
