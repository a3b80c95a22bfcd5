// Stand-in for Flywheel: dev.engine_room.flywheel.api.layout.ValueRepr, written from the addon's callers.
package dev.engine_room.flywheel.api.layout;

/** Common type of FloatRepr and IntegerRepr, taken by LayoutBuilder. */
public interface ValueRepr {
}
