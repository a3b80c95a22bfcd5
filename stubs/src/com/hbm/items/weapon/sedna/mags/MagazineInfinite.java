// Stand-in for the host mod (com.hbm): com.hbm.items.weapon.sedna.mags.MagazineInfinite, written from the addon's callers.
package com.hbm.items.weapon.sedna.mags;

public class MagazineInfinite {
}
