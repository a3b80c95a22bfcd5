// Stand-in for the host mod (com.hbm): com.hbm.items.weapon.sedna.Crosshair, written from the addon's callers.
package com.hbm.items.weapon.sedna;

/** The crosshair a gun shows. */
public enum Crosshair {
    NONE,
    CROSS,
    CIRCLE
}
