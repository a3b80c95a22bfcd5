// Stand-in for the host mod (com.hbm): com.hbm.blocks.fluid.FiniteFluidBlock, written from the addon's callers.
package com.hbm.blocks.fluid;

public class FiniteFluidBlock {
}
