// Stand-in for the host mod (com.hbm): com.hbm.particle.EffectKinds, written from the addon's callers.
package com.hbm.particle;

/** Variants of the host's particle effects. */
public final class EffectKinds {
    private EffectKinds() {
    }

    public enum GibletType {
        MEAT
    }

    public enum VomitMode {
        NORMAL
    }
}
