// Stand-in for Flywheel: dev.engine_room.flywheel.lib.model.part.ModelTree, written from the addon's callers.
package dev.engine_room.flywheel.lib.model.part;

public class ModelTree {
}
