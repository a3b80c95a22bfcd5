// Stand-in for the host mod (com.hbm): com.hbm.packet.SyncWire, written from the addon's callers.
package com.hbm.packet;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Shared sync-unit bookkeeping: revisions, the per-thread scratch buffer, the initial-data layout and the
 * replay-compatibility switch.
 */
public final class SyncWire {
    /** A per-thread scratch buffer; callers clear it before use and copy its bytes out. */
    public static final ThreadLocal<ByteBuf> SCRATCH = ThreadLocal.withInitial(Unpooled::buffer);
    private static final AtomicLong REVISION = new AtomicLong();

    private SyncWire() {
    }

    /** A fresh revision, greater than every revision handed out before. */
    public static long nextRevision() {
        return REVISION.incrementAndGet();
    }

    /** The owner holds a published snapshot; the stand-in keeps no record of it. */
    public static void retain(Object owner) {
    }

    public static void release(Object owner) {
    }

    /**
     * Initial-data layout bits of a block entity class: 1 = the update tag carries the published snapshot,
     * 2 = the vanilla update packet carries everything. No class declares a layout in the stand-in: 0.
     */
    public static int initialLayout(Class<?> type) {
        return 0;
    }

    /** Whether received frames are captured for relaying (replay recording); the stand-in records none. */
    public static boolean replayCompat() {
        return false;
    }
}
