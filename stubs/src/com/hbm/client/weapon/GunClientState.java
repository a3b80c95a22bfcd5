// Stand-in for the host mod (com.hbm): com.hbm.client.weapon.GunClientState, written from the addon's callers.
package com.hbm.client.weapon;

/** The local player's gun handling state on the client. */
public final class GunClientState {
    private GunClientState() {
    }

    /** How far the gun is raised to aim, 0..1. */
    public static float getHandAim() {
        // This stub always reports 0, meaning the gun is never raised.
        return 0F;
    }
}
