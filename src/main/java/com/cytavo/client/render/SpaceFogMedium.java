/*
 * Holds one shared, nullable fog selection as mutable static state.
 */
package com.cytavo.client.render;

import org.jspecify.annotations.Nullable;

public final class SpaceFogMedium {
	public static FogOverrides.@Nullable Selection selected;
	private SpaceFogMedium() {}
}
