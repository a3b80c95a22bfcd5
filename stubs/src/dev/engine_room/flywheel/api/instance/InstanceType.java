// Stand-in for Flywheel: dev.engine_room.flywheel.api.instance.InstanceType, written from the addon's callers.
package dev.engine_room.flywheel.api.instance;

public interface InstanceType<I extends Instance> {
}
