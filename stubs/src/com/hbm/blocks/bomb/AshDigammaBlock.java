// Stand-in for the host mod (com.hbm): com.hbm.blocks.bomb.AshDigammaBlock, written from the addon's callers.
package com.hbm.blocks.bomb;

import net.minecraft.world.level.block.Block;

/** Digamma ash left by digamma fire. */
public class AshDigammaBlock extends Block {
    public AshDigammaBlock(Properties properties) {
        super(properties);
    }
}
