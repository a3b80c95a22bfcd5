// Stand-in for Flywheel: dev.engine_room.flywheel.api.material.Material, written from the addon's callers.
package dev.engine_room.flywheel.api.material;

public interface Material {
    Transparency transparency();

    boolean useLight();
}
