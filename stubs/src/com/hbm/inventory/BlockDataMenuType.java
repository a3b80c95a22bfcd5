// Stand-in for the host mod (com.hbm): com.hbm.inventory.BlockDataMenuType, written from the addon's callers.
package com.hbm.inventory;

public class BlockDataMenuType<T, U, V> {
}
