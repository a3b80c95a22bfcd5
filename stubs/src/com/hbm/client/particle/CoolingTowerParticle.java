// Stand-in for the host mod (com.hbm): com.hbm.client.particle.CoolingTowerParticle, written from the addon's callers.
package com.hbm.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;

/** Cooling tower steam. Mixin target: tick reads the windDir field. */
public class CoolingTowerParticle extends Particle {
    private boolean windDir = true;

    public CoolingTowerParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    @Override
    public void tick() {
        super.tick();
        if (windDir) xd += 0.02;
    }

    @Override
    public ParticleRenderType getGroup() {
        return ParticleRenderType.SINGLE_QUADS;
    }
}
