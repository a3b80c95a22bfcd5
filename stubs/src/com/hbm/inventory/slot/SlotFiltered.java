// Stand-in for the host mod (com.hbm): com.hbm.inventory.slot.SlotFiltered, written from the addon's callers.
package com.hbm.inventory.slot;

public class SlotFiltered {
}
