// Stand-in for Flywheel: dev.engine_room.flywheel.lib.visual.component.FireComponent, written from the addon's callers.
package dev.engine_room.flywheel.lib.visual.component;

public class FireComponent {
}
