// Stand-in for the host mod (com.hbm): com.hbm.items.DescBlockItem, written from the addon's callers.
package com.hbm.items;

public class DescBlockItem {
    public static class Desc {
    }
}
