// Stand-in for the host mod (com.hbm): com.hbmspace.client.sky.CelestialFogTint, written from the addon's callers.
package com.hbmspace.client.sky;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;

/** Fog density of the sky of a celestial body. */
public class CelestialFogTint {
    /** Plain stand-in: no atmosphere is modelled, so there is no fog. */
    public static float density(ClientLevel world, Camera camera) {
        return 0f;
    }
}
