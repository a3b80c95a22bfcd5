// Stand-in for Flywheel: dev.engine_room.flywheel.api.instance.Instance, written from the addon's callers.
package dev.engine_room.flywheel.api.instance;

public class Instance {
}
