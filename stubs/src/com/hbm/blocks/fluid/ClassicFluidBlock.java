// Stand-in for the host mod (com.hbm): com.hbm.blocks.fluid.ClassicFluidBlock, written from the addon's callers.
package com.hbm.blocks.fluid;

import net.minecraft.world.level.block.LiquidBlock;

/** The placed block of a {@link ClassicFluid}. */
public class ClassicFluidBlock extends LiquidBlock {
    public ClassicFluidBlock(ClassicFluid fluid, Properties properties) {
        super(fluid, properties);
    }
}
