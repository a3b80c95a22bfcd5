// Stand-in for Flywheel: dev.engine_room.flywheel.lib.material.LightShaders, written from the addon's callers.
package dev.engine_room.flywheel.lib.material;

public enum LightShaders {
    NONE,
    FLAT,
    SMOOTH
}
