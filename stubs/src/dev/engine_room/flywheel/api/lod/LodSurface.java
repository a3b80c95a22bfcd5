// Stand-in for Flywheel: dev.engine_room.flywheel.api.lod.LodSurface, written from the addon's callers.
package dev.engine_room.flywheel.api.lod;

public class LodSurface {
}
