// Stand-in for the host mod (com.hbm): com.hbm.client.model.Boxes, written from the addon's callers.
package com.hbm.client.model;

import com.mojang.math.Transformation;

import net.minecraft.client.renderer.block.dispatch.BlockModelRotation;
import net.minecraft.client.renderer.block.dispatch.ModelState;

/** Model states for baking. */
public final class Boxes {
    public static final ModelState IDENTITY = BlockModelRotation.IDENTITY;

    private Boxes() {
    }

    /** A model state applying the transformation. */
    public static ModelState pose(Transformation transformation) {
        return IDENTITY;
    }
}
