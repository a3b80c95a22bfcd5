// Stand-in for the host mod (com.hbm): com.hbm.packet.SyncInventory, written from the addon's callers.
package com.hbm.packet;

public class SyncInventory {
}
