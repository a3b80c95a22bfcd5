// Stand-in for the host mod (com.hbm): com.hbm.packet.SyncUnitState, written from the addon's callers.
package com.hbm.packet;

public class SyncUnitState {
    public static class Snapshot {
    }
}
