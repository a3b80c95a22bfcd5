// Stand-in for the host mod (com.hbm): com.hbm.blocks.generic.SnowglobeBlock, written from the addon's callers.
package com.hbm.blocks.generic;

import net.minecraft.world.level.block.Block;

/** A snow globe (decoration). */
public class SnowglobeBlock extends Block {
    public SnowglobeBlock(Properties properties) {
        super(properties);
    }
}
