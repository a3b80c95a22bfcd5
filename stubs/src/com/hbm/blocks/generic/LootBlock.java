// Stand-in for the host mod (com.hbm): com.hbm.blocks.generic.LootBlock, written from the addon's callers.
package com.hbm.blocks.generic;

import net.minecraft.world.level.block.Block;

/** A loot pile. */
public class LootBlock extends Block {
    public LootBlock(Properties properties) {
        super(properties);
    }
}
