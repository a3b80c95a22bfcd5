// Stand-in for Minecraft (com.mojang): com.mojang.math.OctahedralGroup, written from the addon's callers.
package com.mojang.math;

/** Block rotations that BlockModelRotation.get takes; the host's Facing helpers compose them. */
public enum OctahedralGroup {
    IDENTITY;

    public OctahedralGroup compose(OctahedralGroup other) {
        // Returns this unchanged, unlike Minecraft, which returns the composition of the two
        // rotations.
        return this;
    }
}
