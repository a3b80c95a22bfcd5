package com.cytavo.blockentity.network;

import net.minecraft.core.Direction;

import org.jspecify.annotations.Nullable;

/** A fluid-flow endpoint that decides per side whether it joins the FF network. */
public interface FFConnector {
    /**
     * Side may be null; each implementation decides whether a sideless query connects.
     */
    boolean canConnectFF(@Nullable Direction side);
}
