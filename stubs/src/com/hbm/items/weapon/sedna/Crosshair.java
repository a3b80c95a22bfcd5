// Stand-in for the host mod (com.hbm): com.hbm.items.weapon.sedna.Crosshair, written from the addon's callers.
package com.hbm.items.weapon.sedna;

public class Crosshair {
}
