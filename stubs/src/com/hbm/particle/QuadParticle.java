// Stand-in for the host mod (com.hbm): com.hbm.particle.QuadParticle, written from the addon's callers.
package com.hbm.particle;

public interface QuadParticle {
}
