// Stand-in for the host mod (com.hbm): com.hbm.packet.SyncWire, written from the addon's callers.
package com.hbm.packet;

public class SyncWire {
}
