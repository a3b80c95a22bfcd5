// Stand-in for the host mod (com.hbm): com.hbm.client.weapon.GunClientState, written from the addon's callers.
package com.hbm.client.weapon;

public class GunClientState {
}
