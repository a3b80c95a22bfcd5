// Stand-in for the host mod (com.hbm): com.hbm.particle.HbmParticles, written from the addon's callers.
package com.hbm.particle;

public class HbmParticles {
}
