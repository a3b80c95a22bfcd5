// Stand-in for the host mod (com.hbm): com.hbm.blocks.fluid.ClassicFluidBlock, written from the addon's callers.
package com.hbm.blocks.fluid;

public class ClassicFluidBlock {
}
