// Stand-in for the host mod (com.hbm): com.hbm.hazard.Exposure, written from the addon's callers.
package com.hbm.hazard;

/** What a piece of protective gear filters out. */
public enum Exposure {
    PARTICLE_COARSE,
    PARTICLE_FINE
}
