// Stand-in for the host mod (com.hbm): com.hbm.items.tool.WeaponSpecialItem, written from the addon's callers.
package com.hbm.items.tool;

public class WeaponSpecialItem {
}
