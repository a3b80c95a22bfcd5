// Stand-in for the host mod (com.hbm): com.hbm.inventory.slot.SlotRecipeOutput, written from the addon's callers.
package com.hbm.inventory.slot;

public class SlotRecipeOutput {
}
