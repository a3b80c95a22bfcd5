// Stand-in for the host mod (com.hbm): com.hbm.interfaces.injected.BlockEntityLifecycle, written from the addon's callers.
package com.hbm.interfaces.injected;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Told when the block's block entity is published (its chunk readable) or removed, on the server. */
public interface BlockEntityLifecycle {
    default void hbm$blockEntityLoaded(ServerLevel level, BlockEntity blockEntity) {
    }

    default void hbm$blockEntityRemoved(ServerLevel level, BlockEntity blockEntity) {
    }
}
