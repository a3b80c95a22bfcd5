// Stand-in for the host mod (com.hbm): com.hbm.blocks.gas.TombRadonGasBlock, written from the addon's callers.
package com.hbm.blocks.gas;

import net.minecraft.world.level.block.Block;

/** The radon of a tomb. */
public class TombRadonGasBlock extends Block {
    public TombRadonGasBlock(Properties properties) {
        super(properties);
    }
}
