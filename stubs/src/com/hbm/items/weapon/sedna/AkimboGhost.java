// Stand-in for the host mod (com.hbm): com.hbm.items.weapon.sedna.AkimboGhost, written from the addon's callers.
package com.hbm.items.weapon.sedna;

public class AkimboGhost {
}
