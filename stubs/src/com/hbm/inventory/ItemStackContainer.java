// Stand-in for the host mod (com.hbm): com.hbm.inventory.ItemStackContainer, written from the addon's callers.
package com.hbm.inventory;

public class ItemStackContainer {
    public static class Store {
    }
}
