// Stand-in for the host mod (com.hbm): com.hbm.packet.SyncAudience, written from the addon's callers.
package com.hbm.packet;

/** Marks a block entity that chooses its own sync audience; BeSyncTable records it with the entry. */
public interface SyncAudience {
}
