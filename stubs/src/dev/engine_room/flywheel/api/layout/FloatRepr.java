// Stand-in for Flywheel: dev.engine_room.flywheel.api.layout.FloatRepr, written from the addon's callers.
package dev.engine_room.flywheel.api.layout;

public enum FloatRepr implements ValueRepr {
    NORMALIZED_UNSIGNED_BYTE,
    UNSIGNED_SHORT,
    FLOAT
}
