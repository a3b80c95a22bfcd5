// Stand-in for Flywheel: dev.engine_room.flywheel.lib.material.StandardMaterialShaders, written from the addon's callers.
package dev.engine_room.flywheel.lib.material;

import net.minecraft.resources.Identifier;

public final class StandardMaterialShaders {
    public static final SimpleMaterialShaders LINE = new SimpleMaterialShaders(
            Identifier.parse("flywheel:material/lines.vert"), Identifier.parse("flywheel:material/lines.frag"));

    private StandardMaterialShaders() {
    }
}
