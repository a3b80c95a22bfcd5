// Stand-in for Flywheel: dev.engine_room.flywheel.lib.instance.TransformedInstance, written from the addon's callers.
package dev.engine_room.flywheel.lib.instance;

public class TransformedInstance {
}
