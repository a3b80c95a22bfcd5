// Stand-in for the host mod (com.hbm): com.hbm.items.special.CustomLoreItem, written from the addon's callers.
package com.hbm.items.special;

public class CustomLoreItem {
}
