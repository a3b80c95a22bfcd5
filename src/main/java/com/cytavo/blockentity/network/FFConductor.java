package com.cytavo.blockentity.network;

import net.minecraft.core.Direction;
import net.minecraft.world.level.material.Fluid;

import org.jspecify.annotations.Nullable;

/** FF endpoint bound to a single fluid; by default it connects on every real side. */
public interface FFConductor extends FFConnector {
    Fluid fluidType();

    @Override
    default boolean canConnectFF(@Nullable Direction side) {
        // A null side never connects; any real direction does unless overridden.
        return side != null;
    }
}
