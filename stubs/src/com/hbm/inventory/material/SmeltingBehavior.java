// Stand-in for the host mod (com.hbm): com.hbm.inventory.material.SmeltingBehavior, written from the addon's callers.
package com.hbm.inventory.material;

/** Whether a material's items melt down in a crucible. */
public enum SmeltingBehavior {
    SMELTABLE,
    NOT_SMELTABLE
}
