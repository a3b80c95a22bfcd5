// Stand-in for Flywheel: dev.engine_room.flywheel.api.visual.DynamicVisual, written from the addon's callers.
package dev.engine_room.flywheel.api.visual;

public class DynamicVisual {
    public static class Context {
    }
}
