// Stand-in for the host mod (com.hbm): com.hbm.blocks.generic.FalloutBlock, written from the addon's callers.
package com.hbm.blocks.generic;

import net.minecraft.world.level.block.Block;

/** A fallout layer. */
public class FalloutBlock extends Block {
    public FalloutBlock(Properties properties) {
        super(properties);
    }
}
