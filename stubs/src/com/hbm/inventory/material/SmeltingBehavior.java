// Stand-in for the host mod (com.hbm): com.hbm.inventory.material.SmeltingBehavior, written from the addon's callers.
package com.hbm.inventory.material;

public class SmeltingBehavior {
}
