// Stand-in for Flywheel: dev.engine_room.flywheel.api.material.Transparency, written from the addon's callers.
package dev.engine_room.flywheel.api.material;

public class Transparency {
}
