// Stand-in for the host mod (com.hbm): com.hbm.packet.SyncUnitSchema, written from the addon's callers.
package com.hbm.packet;

import io.netty.buffer.ByteBuf;

/**
 * A block entity whose synced state is split into units (bits of a long). Each unit writes and reads its
 * own bytes; frames carry a set of units.
 */
public interface SyncUnitSchema {
    long syncUnitMask();

    void writeSyncUnit(int unit, ByteBuf output);

    void readSyncUnit(int unit, ByteBuf input);

    /** After a received delta frame changed these units. */
    default void afterSyncUnits(long units) {
    }

    /** After the initial (full) units were read. */
    default void afterInitialSyncUnits() {
    }

    /** After units were relayed (replay); true asks for a resend once the replay caught up. */
    default boolean afterRelayedSyncUnits(long units, boolean initial) {
        return false;
    }

    /** Whether the initial data is exactly the full set of units (no extras that differ). */
    default boolean initialMatchesSyncUnits() {
        return true;
    }

    default void writeInitialExtras(ByteBuf output) {
    }

    default void readInitialExtras(ByteBuf input) {
    }
}
