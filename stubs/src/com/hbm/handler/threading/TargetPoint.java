// Stand-in for the host mod (com.hbm): com.hbm.handler.threading.TargetPoint, written from the addon's callers.
package com.hbm.handler.threading;

import net.minecraft.world.level.Level;

/** Where a packet goes: every player in the level within range of the point. */
public record TargetPoint(Level level, double x, double y, double z, double range) {
}
