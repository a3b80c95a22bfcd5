// Stand-in for Flywheel: dev.engine_room.flywheel.lib.material.CutoutShaders, written from the addon's callers.
package dev.engine_room.flywheel.lib.material;

import net.minecraft.resources.Identifier;

public final class CutoutShaders {
    public static final SimpleCutoutShader OFF = new SimpleCutoutShader(Identifier.parse("flywheel:cutout/off.glsl"));
    /**
     * Flywheel also defines EPSILON and HALF cutout shaders.
     */
    public static final SimpleCutoutShader ONE_TENTH = new SimpleCutoutShader(Identifier.parse("flywheel:cutout/one_tenth.glsl"));

    private CutoutShaders() {
    }
}
