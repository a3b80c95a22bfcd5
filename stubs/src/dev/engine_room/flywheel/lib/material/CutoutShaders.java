// Stand-in for Flywheel: dev.engine_room.flywheel.lib.material.CutoutShaders, written from the addon's callers.
package dev.engine_room.flywheel.lib.material;

public class CutoutShaders {
}
