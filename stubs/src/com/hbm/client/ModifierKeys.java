// Stand-in for the host mod (com.hbm): com.hbm.client.ModifierKeys, written from the addon's callers.
package com.hbm.client;

/** Held modifier keys; tooltips call it, so it stays safe where no keyboard exists. */
public final class ModifierKeys {
    private ModifierKeys() {
    }

    /** Whether the "show details" key (shift) is held; never on a server. */
    public static boolean detailsHeld() {
        return false;
    }
}
