// Stand-in for the host mod (com.hbm): com.hbm.client.render.flywheel.FluidTankVisual, written from the addon's callers.
package com.hbm.client.render.flywheel;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluid;

/** The fluid tank visual. Mixin target (bodyTexture). */
public final class FluidTankVisual {
    private static final Identifier NONE_TEXTURE = Identifier.fromNamespaceAndPath("hbm", "textures/models/tank/tank_none.png");

    private FluidTankVisual() {
    }

    /** The tank body texture showing the fluid. */
    private static Identifier bodyTexture(Fluid fluid) {
        return NONE_TEXTURE;
    }
}
