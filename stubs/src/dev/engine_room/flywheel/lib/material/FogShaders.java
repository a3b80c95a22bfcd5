// Stand-in for Flywheel: dev.engine_room.flywheel.lib.material.FogShaders, written from the addon's callers.
package dev.engine_room.flywheel.lib.material;

import dev.engine_room.flywheel.api.material.FogShader;

import net.minecraft.resources.Identifier;

public final class FogShaders {
    public static final FogShader NONE = () -> Identifier.parse("flywheel:fog/none.glsl");
    /**
     * Flywheel also has a LINEAR_FADE fog shader.
     */
    public static final FogShader LINEAR = () -> Identifier.parse("flywheel:fog/linear.glsl");

    private FogShaders() {
    }
}
