// Stand-in for the host mod (com.hbm): com.hbm.client.ClientSyncRecovery, written from the addon's callers.
package com.hbm.client;

import net.minecraft.core.BlockPos;

/**
 * Tracks block entity sync units that arrived on the client, so missing ones can be asked for
 * again. Called from block entities on the client side only; plain here.
 */
public final class ClientSyncRecovery {
    private ClientSyncRecovery() {
    }

    /** The block entity at pos received the given number of sync parts. */
    public static void received(BlockPos pos, int parts) {
    }
}
