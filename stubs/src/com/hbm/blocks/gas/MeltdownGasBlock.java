// Stand-in for the host mod (com.hbm): com.hbm.blocks.gas.MeltdownGasBlock, written from the addon's callers.
package com.hbm.blocks.gas;

import net.minecraft.world.level.block.Block;

/** The gas of a meltdown. */
public class MeltdownGasBlock extends Block {
    public MeltdownGasBlock(Properties properties) {
        super(properties);
    }
}
