// Stand-in for the host mod (com.hbm): com.hbm.util.Facing, written from the addon's callers.
package com.hbm.util;

import com.mojang.math.OctahedralGroup;

import net.minecraft.core.Direction;

/** Facing helpers: model yaw of a horizontal facing, model rotations, and the bombs' facing metadata. */
public final class Facing {
    private Facing() {
    }

    /** The yaw in degrees (0..359) a model facing SOUTH at {@code offset} needs to face the direction. */
    public static float yaw(Direction facing, int offset) {
        return Math.floorMod((int) (offset - facing.toYRot()), 360);
    }

    /** The model rotation for {@link #yaw}. */
    public static OctahedralGroup yawRotation(Direction facing, int offset) {
        return ry(yaw(facing, offset));
    }

    /** A model rotation about X (whole quarter turns; the stand-in's rotations have one element). */
    public static OctahedralGroup rx(float degrees) {
        return OctahedralGroup.IDENTITY;
    }

    /** A model rotation about Y (whole quarter turns; the stand-in's rotations have one element). */
    public static OctahedralGroup ry(float degrees) {
        return OctahedralGroup.IDENTITY;
    }

    /** The bombs' facing metadata: 2 north, 3 south, 4 west, 5 east (the direction's index). */
    public static int toBombMeta(Direction facing) {
        return facing.ordinal();
    }

    public static Direction fromBombMeta(int meta) {
        if (meta < 2 || meta > 5) return Direction.NORTH;
        return Direction.values()[meta];
    }
}
