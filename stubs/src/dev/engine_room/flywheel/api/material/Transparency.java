// Stand-in for Flywheel: dev.engine_room.flywheel.api.material.Transparency, written from the addon's callers.
package dev.engine_room.flywheel.api.material;

public enum Transparency {
    OPAQUE,
    GLINT,
    ORDER_INDEPENDENT,
    ORDER_INDEPENDENT_ADDITIVE,
    TRANSLUCENT,
    TRANSLUCENT_ALPHA_REPLACE,
    TRANSPARENT
}
