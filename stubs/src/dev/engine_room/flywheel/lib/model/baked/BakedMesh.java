// Stand-in for Flywheel: dev.engine_room.flywheel.lib.model.baked.BakedMesh, written from the addon's callers.
package dev.engine_room.flywheel.lib.model.baked;

public class BakedMesh {
}
