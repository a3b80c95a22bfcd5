// Stand-in for the host mod (com.hbm): com.hbm.inventory.container.SyncedData, written from the addon's callers.
package com.hbm.inventory.container;

public class SyncedData {
}
