// Stand-in for the host mod (com.hbm): com.hbm.inventory.fluid.trait.FlammableTrait, written from the addon's callers.
package com.hbm.inventory.fluid.trait;

public final class FlammableTrait implements FluidTrait {
}
