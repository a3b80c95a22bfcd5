// Stand-in for the host mod (com.hbm): com.hbm.particle.HbmParticles, written from the addon's callers.
package com.hbm.particle;

import com.hbm.registration.Registrar;
import com.hbm.registration.RegistryHandle;

import net.minecraft.core.particles.SimpleParticleType;

/** The host's particle types. */
public class HbmParticles {
    /** The mushroom puff of an RBMK meltdown. */
    public static final RegistryHandle<SimpleParticleType> RBMK_MUSH =
            Registrar.registerParticleType("hbm:rbmk_mush", () -> new SimpleParticleType(false) { });
}
