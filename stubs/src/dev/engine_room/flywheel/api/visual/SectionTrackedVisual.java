// Stand-in for Flywheel: dev.engine_room.flywheel.api.visual.SectionTrackedVisual, written from the addon's callers.
package dev.engine_room.flywheel.api.visual;

import it.unimi.dsi.fastutil.longs.LongSet;

public interface SectionTrackedVisual extends Visual {
    void setSectionCollector(SectionCollector collector);

    @FunctionalInterface
    interface SectionCollector {
        void sections(LongSet sections);
    }
}
