// Stand-in for Flywheel: dev.engine_room.flywheel.lib.instance.PosedInstance, written from the addon's callers.
package dev.engine_room.flywheel.lib.instance;

public class PosedInstance {
}
