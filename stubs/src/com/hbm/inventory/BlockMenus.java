// Stand-in for the host mod (com.hbm): com.hbm.inventory.BlockMenus, written from the addon's callers.
package com.hbm.inventory;

public class BlockMenus {
}
