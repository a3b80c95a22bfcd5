// Stand-in for Flywheel: dev.engine_room.flywheel.api.instance.InstanceHandle, written from the addon's callers.
package dev.engine_room.flywheel.api.instance;

public interface InstanceHandle {
}
