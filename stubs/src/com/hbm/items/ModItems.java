// Stand-in for the host mod (com.hbm): com.hbm.items.ModItems, written from the addon's callers.
package com.hbm.items;

public class ModItems {
}
