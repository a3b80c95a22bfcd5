// Stand-in for the host mod (com.hbm): com.hbm.blocks.generic.FrozenEarthBlock, written from the addon's callers.
package com.hbm.blocks.generic;

import net.minecraft.world.level.block.Block;

/** Frozen earth and wood. */
public class FrozenEarthBlock extends Block {
    public FrozenEarthBlock(Properties properties) {
        super(properties);
    }
}
