// Stand-in for Flywheel: dev.engine_room.flywheel.api.material.WriteMask, written from the addon's callers.
package dev.engine_room.flywheel.api.material;

public enum WriteMask {
    COLOR,
    COLOR_DEPTH
}
