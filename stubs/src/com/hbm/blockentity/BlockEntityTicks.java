// Stand-in for the host mod (com.hbm): com.hbm.blockentity.BlockEntityTicks, written from the addon's callers.
package com.hbm.blockentity;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;

/** A block entity that ticks through the host's tickers (see Reg.BeHandle ticksServerAt / ticksClientAt). */
public interface BlockEntityTicks {
    /** Calls {@link #tickServer()} on a server level. */
    BlockEntityTicker<BlockEntity> SERVER = (level, pos, state, be) -> {
        if (be instanceof BlockEntityTicks ticks && !be.isRemoved()) ticks.tickServer();
    };

    /** Calls {@link #tickClient()} on a client level. */
    BlockEntityTicker<BlockEntity> CLIENT = (level, pos, state, be) -> {
        if (be instanceof BlockEntityTicks ticks && !be.isRemoved()) ticks.tickClient();
    };

    /** The server ticker for block entities that also drive sounds; on the server it is {@link #SERVER}. */
    BlockEntityTicker<BlockEntity> SERVER_WITH_SOUND = SERVER;

    default void tickServer() {
    }

    default void tickClient() {
    }

    /** The angle the client tick last turned the block's moving part to (a gauge's needle); 0 for one that turns nothing. */
    default float angle() {
        return 0F;
    }
}
