// Stand-in for the host mod (com.hbm): com.hbm.particle.LegacyMoveParticle, written from the addon's callers.
package com.hbm.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;

/** A client particle that starts at rest at a point (client only). */
public abstract class LegacyMoveParticle extends Particle {
    protected LegacyMoveParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }
}
