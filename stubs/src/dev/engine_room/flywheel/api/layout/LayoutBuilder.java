// Stand-in for Flywheel: dev.engine_room.flywheel.api.layout.LayoutBuilder, written from the addon's callers.
package dev.engine_room.flywheel.api.layout;

public class LayoutBuilder {
}
