// Stand-in for the host mod (com.hbm): com.hbm.inventory.fluid.trait.RadiationReleaseTrait, written from the addon's callers.
package com.hbm.inventory.fluid.trait;

public final class RadiationReleaseTrait implements FluidTrait {
    private final float perMb;

    public RadiationReleaseTrait(float perMb) {
        this.perMb = perMb;
    }

    public float perMb() {
        return perMb;
    }
}
