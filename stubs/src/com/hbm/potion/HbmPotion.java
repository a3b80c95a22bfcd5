// Stand-in for the host mod (com.hbm): com.hbm.potion.HbmPotion, written from the addon's callers.
package com.hbm.potion;

public class HbmPotion {
}
