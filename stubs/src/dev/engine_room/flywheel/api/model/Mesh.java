// Stand-in for Flywheel: dev.engine_room.flywheel.api.model.Mesh, written from the addon's callers.
package dev.engine_room.flywheel.api.model;

public interface Mesh {
}
