// Stand-in for Flywheel: dev.engine_room.flywheel.api.visual.Visual, written from the addon's callers.
package dev.engine_room.flywheel.api.visual;

/** Common super-interface of the visual kinds. */
public interface Visual {
    void update(float partialTick);

    void delete();
}
