// Stand-in for the host mod (com.hbm): com.hbm.items.machine.EnumWavelengths, written from the addon's callers.
package com.hbm.items.machine;

/** The wavelengths of the high-energy laser, from none to digamma radiation. */
public enum EnumWavelengths {
    NULL,
    IR,
    VISIBLE,
    UV,
    GAMMA,
    DRX
}
