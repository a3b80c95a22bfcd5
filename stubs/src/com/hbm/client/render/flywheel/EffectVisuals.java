// Stand-in for the host mod (com.hbm): com.hbm.client.render.flywheel.EffectVisuals, written from the addon's callers.
package com.hbm.client.render.flywheel;

import dev.engine_room.flywheel.api.material.FogShader;

import net.minecraft.resources.Identifier;

public final class EffectVisuals {
    /** Fog that fades the effect out with distance instead of tinting it. */
    public static final FogShader FADE = () -> Identifier.fromNamespaceAndPath("hbm", "fog/fade.glsl");

    private EffectVisuals() {
    }
}
