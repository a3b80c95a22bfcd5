package com.cytavo.control;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;

import java.util.Map;
import java.util.function.Function;

/// JVM-wide construction table for editable controls.
public final class ControlRegistry {
	/**
	 * Linked map keeps registration order. Fastutil maps are not synchronized, so every register
	 * call must finish before lookups run on other threads.
	 */
	private static final Map<String, Function<ControlPanel, Control>> FACTORIES = new Object2ObjectLinkedOpenHashMap<>();

	private ControlRegistry() {
	}

	/// Assigns a unique name to a control factory.
	///
	/// @param name unique control name
	/// @param factory constructor receiving the owning panel
	/// @throws IllegalArgumentException if the name is already registered
	public static void register(String name, Function<ControlPanel, Control> factory) {
		// putIfAbsent keeps the first factory, so a repeated name throws rather than replacing the
		// earlier factory.
		if (FACTORIES.putIfAbsent(name, factory) != null)
			throw new IllegalArgumentException("Duplicate control: " + name);
	}

	/// Constructs a registered control with its owning panel.
	///
	/// @param name registered control name
	/// @param panel owning panel
	/// @return new control instance
	/// @throws PanelFormatException if no control is registered under the name
	public static Control getNew(String name, ControlPanel panel) {
		Function<ControlPanel, Control> factory = FACTORIES.get(name);
		if (factory == null)
			throw new PanelFormatException("Unported or unknown control: " + name);
		// Each call builds a fresh control bound to the given panel. Nothing is cached.
		return factory.apply(panel);
	}
}
