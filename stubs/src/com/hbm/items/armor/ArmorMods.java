// Stand-in for the host mod (com.hbm): com.hbm.items.armor.ArmorMods, written from the addon's callers.
package com.hbm.items.armor;

public class ArmorMods {
}
