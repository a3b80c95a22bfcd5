// Stand-in for the host mod (com.hbm): com.hbm.blocks.generic.PlushieBlock, written from the addon's callers.
package com.hbm.blocks.generic;

import net.minecraft.world.level.block.Block;

/** A plushie (decoration). */
public class PlushieBlock extends Block {
    public PlushieBlock(Properties properties) {
        super(properties);
    }
}
