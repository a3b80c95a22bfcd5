// Stand-in for Flywheel: dev.engine_room.flywheel.lib.visual.AbstractVisual, written from the addon's callers.
package dev.engine_room.flywheel.lib.visual;

public class AbstractVisual {
}
