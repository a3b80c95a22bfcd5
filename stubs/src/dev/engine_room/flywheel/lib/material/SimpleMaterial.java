// Stand-in for Flywheel: dev.engine_room.flywheel.lib.material.SimpleMaterial, written from the addon's callers.
package dev.engine_room.flywheel.lib.material;

public class SimpleMaterial {
    public static class Builder {
    }
}
