// Stand-in for the host mod (com.hbm): com.hbm.client.particle.GasFlameParticle, written from the addon's callers.
package com.hbm.client.particle;

import net.minecraft.client.particle.SingleQuadParticle;

/** The gas flame particle. Mixin target (getLayer). */
public class GasFlameParticle {
    protected SingleQuadParticle.Layer getLayer() {
        return SingleQuadParticle.Layer.TRANSLUCENT;
    }
}
