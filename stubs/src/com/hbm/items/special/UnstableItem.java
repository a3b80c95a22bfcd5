// Stand-in for the host mod (com.hbm): com.hbm.items.special.UnstableItem, written from the addon's callers.
package com.hbm.items.special;

public class UnstableItem {
}
