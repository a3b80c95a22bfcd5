// Stand-in for the host mod (com.hbm): com.hbm.items.CreativeContents, written from the addon's callers.
package com.hbm.items;

public class CreativeContents {
    public static class Tab {
    }
}
