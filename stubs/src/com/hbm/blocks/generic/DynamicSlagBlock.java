// Stand-in for the host mod (com.hbm): com.hbm.blocks.generic.DynamicSlagBlock, written from the addon's callers.
package com.hbm.blocks.generic;

import net.minecraft.world.level.block.Block;

/** Slag of variable height. */
public class DynamicSlagBlock extends Block {
    public DynamicSlagBlock(Properties properties) {
        super(properties);
    }
}
