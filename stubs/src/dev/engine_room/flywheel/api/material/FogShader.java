// Stand-in for Flywheel: dev.engine_room.flywheel.api.material.FogShader, written from the addon's callers.
package dev.engine_room.flywheel.api.material;

import net.minecraft.resources.Identifier;

/** A fog shader source; FogShaders and host shaders (EffectVisuals.FADE) give them. */
public interface FogShader {
    Identifier source();
}
