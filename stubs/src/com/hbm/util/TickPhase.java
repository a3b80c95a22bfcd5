// Stand-in for the host mod (com.hbm): com.hbm.util.TickPhase, written from the addon's callers.
package com.hbm.util;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Periodic work spread over ticks: each owner gets its own phase within the period. */
public final class TickPhase {
    private TickPhase() {
    }

    public static boolean every(BlockEntity owner, long period) {
        if (owner.getLevel() == null) return false;
        return phase(owner.getLevel().getGameTime(), owner.getBlockPos().asLong(), period);
    }

    public static boolean every(Entity owner, long period) {
        return phase(owner.level().getGameTime(), owner.getId(), period);
    }

    private static boolean phase(long time, long key, long period) {
        if (period <= 1L) return true;
        long offset = Math.floorMod(Long.hashCode(key) * 0x9E3779B9L, period);
        return Math.floorMod(time + offset, period) == 0L;
    }
}
