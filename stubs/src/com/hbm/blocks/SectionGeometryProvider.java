// Stand-in for the host mod (com.hbm): com.hbm.blocks.SectionGeometryProvider, written from the addon's callers.
package com.hbm.blocks;

/** A block whose section geometry depends on its surroundings. */
public interface SectionGeometryProvider {
    default boolean contextualGeometry() {
        return false;
    }
}
