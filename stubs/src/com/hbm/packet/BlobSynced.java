// Stand-in for the host mod (com.hbm): com.hbm.packet.BlobSynced, written from the addon's callers.
package com.hbm.packet;

import io.netty.buffer.ByteBuf;

import net.minecraft.server.level.ServerPlayer;

/** A block entity that syncs one opaque byte blob besides its units. */
public interface BlobSynced {
    Blob syncBlob();

    /** Applies the blob last ingested. */
    void flushSyncBlob();

    /** The blob channel of one carrier. */
    interface Blob {
        void release();

        void watching(boolean watching);

        void ingest(ByteBuf data);

        void sendFull(ServerPlayer player);
    }
}
