// Stand-in for the host mod (com.hbm): com.hbm.client.particle.ParticleLayers, written from the addon's callers.
package com.hbm.client.particle;

import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.resources.Identifier;

/** Extra particle layers. */
public final class ParticleLayers {
    public static final SingleQuadParticle.Layer ADDITIVE = new SingleQuadParticle.Layer(true,
            Identifier.withDefaultNamespace("textures/atlas/particles.png"));

    private ParticleLayers() {
    }
}
