// Stand-in for Flywheel: dev.engine_room.flywheel.lib.model.SimpleModel, written from the addon's callers.
package dev.engine_room.flywheel.lib.model;

public class SimpleModel {
}
