// Stand-in for Flywheel: dev.engine_room.flywheel.api.layout.Layout, written from the addon's callers.
package dev.engine_room.flywheel.api.layout;

/** What LayoutBuilder.build() gives and SimpleInstanceType.Builder.layout takes. */
public interface Layout {
}
