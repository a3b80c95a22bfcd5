// Stand-in for the host mod (com.hbm): com.hbm.particle.RBMKFlameParticle, written from the addon's callers.
package com.hbm.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;

/** The flame over a burning RBMK column, living for the given ticks (client only). */
public class RBMKFlameParticle extends LegacyMoveParticle {
    public RBMKFlameParticle(ClientLevel level, double x, double y, double z, int lifetime) {
        super(level, x, y, z);
        this.lifetime = lifetime;
    }

    @Override
    public ParticleRenderType getGroup() {
        return null;
    }
}
