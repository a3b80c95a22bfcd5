// Stand-in for the host mod (com.hbm): com.hbm.client.SootFog, written from the addon's callers.
package com.hbm.client;

import net.minecraft.client.renderer.fog.FogData;

/** Fog from soot pollution. Mixin target (apply). */
public final class SootFog {
    private SootFog() {
    }

    public static void apply(FogData fogData, boolean sootFog) {
    }
}
