/*
 * Holds a static set of item visual type ids that include adds to and declares checks. Duplicates
 * collapse, and nothing is removed from it.
 */
package com.cytavo.client;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.Identifier;

public final class CursedItemVisuals {
	private static final Set<Identifier> TYPES = new HashSet<>();

	private CursedItemVisuals() {}

	public static void include(Identifier... types) {
		Collections.addAll(TYPES, types);
	}

	public static boolean declares(Identifier type) {
		return TYPES.contains(type);
	}
}
