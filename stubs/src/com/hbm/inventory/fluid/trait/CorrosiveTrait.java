// Stand-in for the host mod (com.hbm): com.hbm.inventory.fluid.trait.CorrosiveTrait, written from the addon's callers.
package com.hbm.inventory.fluid.trait;

public final class CorrosiveTrait implements FluidTrait {
    private final int rating;

    public CorrosiveTrait(int rating) {
        this.rating = rating;
    }

    public int rating() {
        return rating;
    }
}
