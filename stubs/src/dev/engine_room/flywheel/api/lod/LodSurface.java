// Stand-in for Flywheel: dev.engine_room.flywheel.api.lod.LodSurface, written from the addon's callers.
package dev.engine_room.flywheel.api.lod;

public interface LodSurface {
    /** Top block height at (x, z), or Integer.MIN_VALUE where unknown. */
    int top(int x, int z);
}
