// Stand-in for Flywheel: dev.engine_room.flywheel.api.model.Model, written from the addon's callers.
package dev.engine_room.flywheel.api.model;

public class Model {
    public static class ConfiguredMesh {
    }
}
