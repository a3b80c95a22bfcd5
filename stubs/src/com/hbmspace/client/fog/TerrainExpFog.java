// Stand-in for the host mod (com.hbm): com.hbmspace.client.fog.TerrainExpFog, written from the addon's callers.
package com.hbmspace.client.fog;

/** Picks the fog-shape flags for terrain fog in space dimensions. */
public class TerrainExpFog {
    /** Flag: exponential fog falloff. */
    private static final int EXP = 1;

    /** EXP while there is fog (density above zero) and darkness is not selected, else 0. */
    public static int flags(float density, boolean darknessSelected) {
        return density > 0f && !darknessSelected ? EXP : 0;
    }
}
