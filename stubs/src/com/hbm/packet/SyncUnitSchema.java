// Stand-in for the host mod (com.hbm): com.hbm.packet.SyncUnitSchema, written from the addon's callers.
package com.hbm.packet;

public interface SyncUnitSchema {
}
