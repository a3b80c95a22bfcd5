// Stand-in for the host mod (com.hbm): com.hbm.itempool.ItemPool, written from the addon's callers.
package com.hbm.itempool;

public class ItemPool {
    public static class Entry {
    }
}
