// Stand-in for the host mod (com.hbm): com.hbm.client.gui.FluidGauge, written from the addon's callers.
package com.hbm.client.gui;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluid;

import org.jspecify.annotations.Nullable;

/** Fluid gauge textures. */
public final class FluidGauge {
    private FluidGauge() {
    }

    /** The gauge sheet authored for the fluid, or null when it has none. */
    public static @Nullable Identifier sheet(Fluid fluid) {
        return null;
    }
}
