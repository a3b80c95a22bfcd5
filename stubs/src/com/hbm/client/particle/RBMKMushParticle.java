// Stand-in for the host mod (com.hbm): com.hbm.client.particle.RBMKMushParticle, written from the addon's callers.
package com.hbm.client.particle;

/** The RBMK meltdown mushroom particle. */
public class RBMKMushParticle {
    public void setColor(float red, float green, float blue) {
    }
}
