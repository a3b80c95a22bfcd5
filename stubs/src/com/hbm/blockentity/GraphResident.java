// Stand-in for the host mod (com.hbm): com.hbm.blockentity.GraphResident, written from the addon's callers.
package com.hbm.blockentity;

import net.minecraft.server.level.ServerLevel;

/** A block entity that joins the level's node graphs while its chunk is published. */
public interface GraphResident {
    default void onGraphLoad(ServerLevel level) {
    }

    default void onGraphDetach(ServerLevel level) {
    }

    /** The block entity's chunk was published (or the block placed) on the server. */
    default void loaded() {
    }

    /** The block entity left the server level. */
    default void removed() {
    }
}
