// Stand-in for Flywheel: dev.engine_room.flywheel.lib.model.baked.BakedModelBufferer, written from the addon's callers.
package dev.engine_room.flywheel.lib.model.baked;

public class BakedModelBufferer {
}
