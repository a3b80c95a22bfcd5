// Stand-in for the host mod (com.hbm): com.hbm.packet.WireReplayServer, written from the addon's callers.
package com.hbm.packet;

import net.minecraft.world.level.block.entity.BlockEntity;

/** A server that replays recorded sync frames (implemented by the replay server; none in the stand-in). */
public interface WireReplayServer {
    boolean skipsViewerTicks();

    /** Sends the block entity's state again once the replay has caught up. */
    void resendWhenCaughtUp(BlockEntity blockEntity);
}
