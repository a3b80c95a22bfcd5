// Stand-in for the host mod (com.hbm): com.hbm.inventory.fluid.trait.CombustibleTrait, written from the addon's callers.
package com.hbm.inventory.fluid.trait;

public final class CombustibleTrait implements FluidTrait {
}
