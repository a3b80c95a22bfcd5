// Stand-in for the host mod (com.hbm): com.hbm.client.render.flywheel.RBMKFuelRodVisual, written from the addon's callers.
package com.hbm.client.render.flywheel;

import dev.engine_room.flywheel.api.material.Material;
import dev.engine_room.flywheel.api.material.Transparency;
import dev.engine_room.flywheel.lib.material.SimpleMaterial;

import net.minecraft.resources.Identifier;

/** The RBMK fuel rod column visual. */
public final class RBMKFuelRodVisual {
    /** The rod mesh part. */
    public static final MeshPart ROD_PART = MeshPart.create(PackedQuadMesh.builder(0).build(),
            MeshPart.litCutout(Identifier.fromNamespaceAndPath("hbm", "textures/blocks/rbmk/rbmk_element_fuel.png")));
    /** The additive material of the heat glow. */
    public static final Material GLOW_MATERIAL = SimpleMaterial.builder().useLight(false)
            .transparency(Transparency.ORDER_INDEPENDENT_ADDITIVE).build();

    private RBMKFuelRodVisual() {
    }
}
