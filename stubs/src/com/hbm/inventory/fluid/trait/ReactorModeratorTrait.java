// Stand-in for the host mod (com.hbm): com.hbm.inventory.fluid.trait.ReactorModeratorTrait, written from the addon's callers.
package com.hbm.inventory.fluid.trait;

public final class ReactorModeratorTrait implements FluidTrait {
    private final double multiplier;

    public ReactorModeratorTrait(double multiplier) {
        this.multiplier = multiplier;
    }

    public double multiplier() {
        return multiplier;
    }
}
