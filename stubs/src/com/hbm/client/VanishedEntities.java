// Stand-in for the host mod (com.hbm): com.hbm.client.VanishedEntities, written from the addon's callers.
package com.hbm.client;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

/** Entities hidden on the client until they are removed. */
public final class VanishedEntities {
    private static final IntSet VANISHED = new IntOpenHashSet();

    private VanishedEntities() {
    }

    public static void vanish(int entityId) {
        VANISHED.add(entityId);
    }
}
