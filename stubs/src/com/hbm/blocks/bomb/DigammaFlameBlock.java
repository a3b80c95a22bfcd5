// Stand-in for the host mod (com.hbm): com.hbm.blocks.bomb.DigammaFlameBlock, written from the addon's callers.
package com.hbm.blocks.bomb;

import net.minecraft.world.level.block.Block;

/** Digamma fire. */
public class DigammaFlameBlock extends Block {
    public DigammaFlameBlock(Properties properties) {
        super(properties);
    }
}
