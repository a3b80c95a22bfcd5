// Stand-in for the host mod (com.hbm): com.hbm.api.energymk2.MixedEnergyPlan, written from the addon's callers.
package com.hbm.api.energymk2;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import net.minecraft.core.Direction;

/**
 * A network's share-out between its own buffers and foreign (FE) faces for one tick: each foreign
 * face (position and side, per direction of flow) has a slot with a quota in FE.
 */
public final class MixedEnergyPlan {
    private final Long2IntOpenHashMap slots;
    final long[] quotas;

    MixedEnergyPlan(Long2IntOpenHashMap slots, long[] quotas) {
        this.slots = slots;
        this.quotas = quotas;
        slots.defaultReturnValue(-1);
    }

    /** The quota slot of the face, or -1 when the face has none. */
    public int slot(long pos, Direction side, boolean toForeign) {
        return slots.get(key(pos, side, toForeign));
    }

    private static long key(long pos, Direction side, boolean toForeign) {
        return pos * 31L + side.ordinal() * 2L + (toForeign ? 1L : 0L);
    }
}
