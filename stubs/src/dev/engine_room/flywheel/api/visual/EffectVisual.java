// Stand-in for Flywheel: dev.engine_room.flywheel.api.visual.EffectVisual, written from the addon's callers.
package dev.engine_room.flywheel.api.visual;

public interface EffectVisual<T extends Effect> extends Visual {
}
