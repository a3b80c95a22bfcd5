package com.cytavo.blockentity.network;

import net.minecraft.core.Direction;

import org.jspecify.annotations.Nullable;

/** Marks participation in the SPK graph. */
public interface SPKConnector {
	/**
	 * Any concrete face connects by default. A null face never does.
	 */
	default boolean canConnectSPK(@Nullable Direction direction) { return direction != null; }
}
