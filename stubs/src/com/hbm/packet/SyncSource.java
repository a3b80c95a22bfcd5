// Stand-in for the host mod (com.hbm): com.hbm.packet.SyncSource, written from the addon's callers.
package com.hbm.packet;

/**
 * Something whose state is synced: a block entity (a root) or a value bound under one (a child, e.g. a tank).
 * Policies are bits: 1 = the sync units, 2 = the update tag, 4 = an event.
 */
public interface SyncSource {
    void syncChanged(int policies);

    default void syncUnitsChanged(int policies, long units) {
        syncChanged(policies);
    }

    default boolean syncBound() {
        return false;
    }

    /** Binds this child under an owner: later changes mark the owner's units. */
    default void bindSync(SyncSource owner, int policies) {
    }

    default void unbindSync(SyncSource owner) {
    }

    default void markSyncEvent() {
        syncChanged(7);
    }

    default void releaseSync() {
    }
}
