// Stand-in for Flywheel: dev.engine_room.flywheel.api.material.CardinalLightingMode, written from the addon's callers.
package dev.engine_room.flywheel.api.material;

public enum CardinalLightingMode {
    OFF,
    CHUNK,
    ENTITY
}
