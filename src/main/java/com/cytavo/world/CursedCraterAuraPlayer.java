package com.cytavo.world;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/** Server-side replicated gate for the Digamma Crater's client-only atmosphere. */
public interface CursedCraterAuraPlayer {
	/**
	 * The dimension and answer last sent to the client, compared each tick to skip repeats.
	 */
	@Nullable
	Identifier aura$dimension();

	boolean aura$allowed();

	boolean aura$clientReady();

	void aura$clientLoaded();

	void aura$reset();

	void aura$published(@Nullable Identifier dimension, boolean allowed);
}
