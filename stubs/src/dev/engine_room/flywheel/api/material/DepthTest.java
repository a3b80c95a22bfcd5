// Stand-in for Flywheel: dev.engine_room.flywheel.api.material.DepthTest, written from the addon's callers.
package dev.engine_room.flywheel.api.material;

public enum DepthTest {
    LEQUAL
}
