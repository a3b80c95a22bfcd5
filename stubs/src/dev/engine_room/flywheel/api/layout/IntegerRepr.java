// Stand-in for Flywheel: dev.engine_room.flywheel.api.layout.IntegerRepr, written from the addon's callers.
package dev.engine_room.flywheel.api.layout;

public enum IntegerRepr implements ValueRepr {
    SHORT
}
