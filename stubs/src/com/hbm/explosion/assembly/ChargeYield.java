// Stand-in for the host mod (com.hbm): com.hbm.explosion.assembly.ChargeYield, written from the addon's callers.
package com.hbm.explosion.assembly;

/** The yields of a custom warhead, by kind. */
public record ChargeYield(float conventional, float nuclear, float thermonuclear, float antimatter, float fallout,
                          float schrabidium, float antiMass) {
}
