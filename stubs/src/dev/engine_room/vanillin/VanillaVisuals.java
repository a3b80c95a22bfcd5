// Stand-in for Flywheel: dev.engine_room.vanillin.VanillaVisuals, written from the addon's callers.
package dev.engine_room.vanillin;

public class VanillaVisuals {
}
