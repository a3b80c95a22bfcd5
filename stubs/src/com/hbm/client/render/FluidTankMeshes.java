// Stand-in for the host mod (com.hbm): com.hbm.client.render.FluidTankMeshes, written from the addon's callers.
package com.hbm.client.render;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluid;

/** Fluid tank meshes and textures. Mixin target (texture). */
public final class FluidTankMeshes {
    static final Identifier NONE = Identifier.fromNamespaceAndPath("hbm", "textures/models/tank/tank_none.png");

    private FluidTankMeshes() {
    }

    /** The tank texture showing the fluid. */
    static Identifier texture(Fluid fluid) {
        return NONE;
    }
}
