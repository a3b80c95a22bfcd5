// Stand-in for the host mod (com.hbm): com.hbm.blocks.bomb.CrashedBombBlock, written from the addon's callers.
package com.hbm.blocks.bomb;

import net.minecraft.world.level.block.Block;

/** A crashed bomb (decoration). */
public class CrashedBombBlock extends Block {
    public CrashedBombBlock(Properties properties) {
        super(properties);
    }
}
