// Stand-in for the host mod (com.hbm): com.hbm.particle.QuadParticle, written from the addon's callers.
package com.hbm.particle;

import net.minecraft.client.multiplayer.ClientLevel;

/** A particle drawn as one camera-facing quad: where, how big, what colour and light (client only). */
public interface QuadParticle {
    float size(float partialTick);

    int argb(float partialTick);

    int light(float partialTick);

    double interpX(float partialTick);

    double interpY(float partialTick);

    double interpZ(float partialTick);

    ClientLevel level();

    /** The quad's roll, in degrees. */
    default float spin(float partialTick) {
        return 0F;
    }

    /** The quad's region of its texture, in 0..1; the whole texture unless overridden. */
    default float u0() {
        return 0F;
    }

    default float v0() {
        return 0F;
    }

    default float u1() {
        return 1F;
    }

    default float v1() {
        return 1F;
    }
}
