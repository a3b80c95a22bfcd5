// Stand-in for Flywheel: dev.engine_room.flywheel.api.visual.ShaderLightVisual, written from the addon's callers.
package dev.engine_room.flywheel.api.visual;

public interface ShaderLightVisual extends SectionTrackedVisual {
}
