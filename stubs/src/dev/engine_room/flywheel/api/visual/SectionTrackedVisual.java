// Stand-in for Flywheel: dev.engine_room.flywheel.api.visual.SectionTrackedVisual, written from the addon's callers.
package dev.engine_room.flywheel.api.visual;

public class SectionTrackedVisual {
    public static class SectionCollector {
    }
}
