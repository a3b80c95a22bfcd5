// Stand-in for Flywheel: dev.engine_room.flywheel.lib.material.SimpleCutoutShader, written from the addon's callers.
package dev.engine_room.flywheel.lib.material;

import net.minecraft.resources.Identifier;

public record SimpleCutoutShader(Identifier source) {
}
